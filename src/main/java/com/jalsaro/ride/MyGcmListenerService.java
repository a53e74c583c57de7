/*
 * Turns each incoming GCM message into a system notification. The "message" string is either plain
 * text or four "**"-separated fields: action code, image code, title and body, parsed into
 * instance fields that the later steps read. Codes 0 to 10 go through notifyMatch, which picks
 * MainActivity or LoginActivity from the "userData" preferences and hands the intent to
 * startDesiredActivity to build the notification, optionally with a downloaded picture. Any other
 * code posts a plain notification that opens Splash. Within one service instance the notification
 * ids cycle through 1 to 19 and then 0.
 */
package com.jalsaro.ride;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    SharedPreferences sharedPreferences;
    Intent intent;
    /**
     * Parsed message fields kept between calls: in the plain-text branch titleStr and showImage
     * keep whatever the previous message in this instance set.
     */
    String titleStr = "";
    String actionStr = "";
    int showImage = 0;
    String lclMsgStr = "";
    Notification notification;
    /**
     * Created with the service as context and reused for every notification, so options set in an
     * earlier build stay on the builder unless overwritten.
     */
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    int icon = R.mipmap.ic_launcher;
    /**
     * Incremented before each notify and wrapped to 0 when it reaches 20.
     */
    int mNotificationId = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // With no "message" key this is null, and sendNotification then throws
        // NullPointerException on contains.
        String message = data.getString("message");

        sendNotification(message);
    }

    private void sendNotification(String message) {
        // format: action**showImage**title**message
        if (message.contains("**")) {
            // Example: "3**2**Offer**Ride free" gives action "3", image 2, title "Offer" and body
            // "Ride free". Fewer than four fields throws ArrayIndexOutOfBoundsException, and a
            // non-numeric image code throws NumberFormatException.
            actionStr = message.split("\\*\\*")[0].trim();
            showImage = Integer.parseInt(message.split("\\*\\*")[1].trim());
            titleStr = message.split("\\*\\*")[2].trim();
            lclMsgStr = message.split("\\*\\*")[3].trim();
        } else {
            // No action code: a plain notification that opens Splash
            actionStr = "-1";
            lclMsgStr = message.trim();
        }

        Intent intent = null;
        // actionStr must be an integer string or parseInt throws NumberFormatException; the "-1"
        // from the plain branch falls to default.
        switch (Integer.parseInt(actionStr)) {
            // Codes 0 through 10 all take the same path, and the code reaches the opened activity
            // as the "actiontype" extra.
            case 0:
                notifyMatch(actionStr);
                break;
            case 1:
                notifyMatch(actionStr);
                break;
            case 2:
                notifyMatch(actionStr);
                break;
            case 3:
                notifyMatch(actionStr);
                break;
            case 4:
                notifyMatch(actionStr);
                break;
            case 5:
                notifyMatch(actionStr);
                break;
            case 6:
                notifyMatch(actionStr);
                break;
            case 7:
                notifyMatch(actionStr);
                break;
            case 8: {
                notifyMatch(actionStr);
            }
            break;
            case 9: {
                notifyMatch(actionStr);
            }
            break;
            case 10:
                notifyMatch(actionStr);
                break;
            default:
                // Covers -1 and every code outside 0 to 10.
                intent = new Intent(this, Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // With request code 0 and FLAG_CANCEL_CURRENT, each new Splash notification
                // cancels the PendingIntent of the previous one, so tapping an older Splash
                // notification no longer opens anything.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        this, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
                notification = mBuilder.
                        setSmallIcon(icon)
                        .setTicker("Notification")
                        .setWhen(0).
                                setAutoCancel(true).
                                setContentTitle(titleStr).
                                setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(lclMsgStr)
                                ).
                                setContentIntent(resultPendingIntent).
                                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).
                                setContentText(lclMsgStr).
                                build();
                // Ids run 1 to 19 and then 0, so the 21st notification reuses id 1 and replaces
                // the first one.
                mNotificationId++;
                if (mNotificationId == 20)
                    mNotificationId = 0;
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(mNotificationId, notification);
        }


    }

    /**
     * Reads titleStr, lclMsgStr, actionStr and showImage, so it must run after sendNotification
     * has parsed the message; those values travel to the activity as extras.
     */
    private void startDesiredActivity(Intent intent) {
        intent.putExtra("type", "auto");
        intent.putExtra("title", titleStr);
        intent.putExtra("content", lclMsgStr);
        intent.putExtra("actiontype", actionStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code (mNotificationId + 1) % 20 is the id this notification is about to get;
        // e.g. with mNotificationId at 19 it is 0, matching the wrap below. Distinct codes keep up
        // to 20 pending intents apart, and FLAG_UPDATE_CURRENT refreshes the extras when a code is
        // reused.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this, (mNotificationId + 1) % 20, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Image codes 1 to 5 pick a fixed picture; other positive codes leave bitmap null. The
        // download is synchronous, and a failure also leaves bitmap null while the notification is
        // still posted.
        if (showImage > 0) {
            Bitmap bitmap = null;
            NotificationCompat.BigPictureStyle notifyStyle = new NotificationCompat.BigPictureStyle();

            notifyStyle.setBigContentTitle(titleStr);
            notifyStyle.setSummaryText(lclMsgStr);
            try {
                switch (showImage) {
                    case 1:
                        bitmap = getBitmapFromURL("http://www.media-host.example/Invite_earn.png");
                        break;
                    case 2:
                        bitmap = getBitmapFromURL("http://www.media-host.example/Offer2.png");
                        break;
                    case 3:
                        bitmap = getBitmapFromURL("http://www.media-host.example/Offer3.png");
                        break;
                    case 4:
                        bitmap = getBitmapFromURL("http://www.media-host.example/Offer4.png");
                        break;
                    case 5:
                        bitmap = getBitmapFromURL("http://www.media-host.example/Offer5.png");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyStyle.bigPicture(bitmap);

            // setStyle is called twice; the later BigPictureStyle replaces the BigTextStyle set
            // before it.
            notification = mBuilder.
                    setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Notification")
                    .setWhen(0).
                            setAutoCancel(true).
                            setContentTitle(titleStr).
                            setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(lclMsgStr)
                            ).
                            setContentIntent(resultPendingIntent).
                            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            setContentText(lclMsgStr).
                            setStyle(notifyStyle).
                            build();
        } else
            notification = mBuilder.
                    setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Notification")
                    .setWhen(0).
                            setAutoCancel(true).
                            setContentTitle(titleStr).
                            setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(lclMsgStr)
                            ).
                            setContentIntent(resultPendingIntent).
                            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                            setContentText(lclMsgStr).
                            build();

        // Same 20-id cycle as the Splash branch, sharing one counter, so both kinds of
        // notification can replace each other.
        mNotificationId++;
        if (mNotificationId == 20)
            mNotificationId = 0;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        notificationManager.notify(mNotificationId, notification);
    }

    /**
     * Opens MainActivity only when the prefs file exists and "login" is true; in every other case
     * the target is LoginActivity. The file is checked directly because getSharedPreferences
     * returns an object even when nothing was ever saved.
     */
    public void notifyMatch(String action) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPreferences = getSharedPreferences("userData",
                0);
        if (sharedPreferences != null) {
            File settingsFile = new File(getApplicationInfo().dataDir, "shared_prefs/userData.xml");
            if (settingsFile.exists()) {
                if (sharedPreferences.getBoolean("login", false)) {
                    intent = new Intent(this, MainActivity.class);
                    startDesiredActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startDesiredActivity(intent);
                }
            } else {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("type", "normal");
                startDesiredActivity(intent);
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
            startDesiredActivity(intent);
        }
    }

    /**
     * Returns null on an IOException or when the stream does not decode to an image; the stream
     * and connection are closed in finally in both cases.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
        }
        return myBitmap;
    }

}
