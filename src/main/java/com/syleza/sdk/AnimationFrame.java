package com.syleza.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import org.json.JSONObject;

/**
 * One picture of an animated notification: the text it puts into the notification's view. show()
 * runs on AnimationTask's background thread, so it touches no live view: it fills the RemoteViews
 * and re-posts the notification under the payload's notification id, which all frames share.
 */
class AnimationFrame {

    private final GcmNotificationIntentService service;
    private final RemoteViews view;
    private final String name;
    private String title = "";
    private String message = "";
    private int notificationId;

    AnimationFrame(GcmNotificationIntentService service, RemoteViews view, String name) {
        this.service = service;
        this.view = view;
        this.name = name;
    }

    /**
     * Takes "title", "message" and Constants.notificationIdKey from the data; keys it lacks keep
     * what an earlier setup gave, so a frame can be set up from the payload and then its own entry.
     */
    void setup(JSONObject data) {
        title = data.optString("title", title);
        message = data.optString("message", message);
        notificationId = data.optInt(Constants.notificationIdKey, notificationId);
    }

    void show() {
        view.setTextViewText(android.R.id.text1, message);
        Notification notification = new NotificationCompat.Builder(service)
                .setSmallIcon(service.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContent(view)
                .setOnlyAlertOnce(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "Frame %s shown", name);
    }
}
