package com.syleza.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's background service (declare it in the manifest). Actions:
 * Constants.getUserDetailsAction - sends the device and app details (SdkUtils.buildUserDetails)
 * as the user's profile; started by QG.initialize through SdkUtils.startGcmService.
 * Constants.qgGcmRegisterAction - gets the GCM token for the stored sender id and reports it.
 * It also holds the notification view and frames that AnimationTask animates.
 */
public class GcmNotificationIntentService extends IntentService {

    /**
     * True while an animation may run; AnimationTask clears it from its background thread.
     */
    static volatile boolean isAnimating;

    RemoteViews animationView;

    public GcmNotificationIntentService() {
        super("GcmNotificationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        animationView = new RemoteViews(getPackageName(), android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (SdkUtils.isAction(action, Constants.getUserDetailsAction)) {
            QG.getInstance(this).logDataPoint("profiles", SdkUtils.buildUserDetails(this));
        } else if (SdkUtils.isAction(action, Constants.qgGcmRegisterAction)) {
            SdkUtils.registerGcm(this, SdkUtils.getStoredId(this));
        }
    }

    /**
     * One frame per entry of payload "animation" -> "frames", each set up from the payload and then
     * from its own entry (for example {"message": "..."}).
     */
    List<AnimationFrame> buildFrames(JSONObject payload) throws JSONException {
        List<AnimationFrame> frames = new ArrayList<AnimationFrame>();
        JSONArray frameList = payload.getJSONObject("animation").getJSONArray("frames");
        for (int i = 0; i < frameList.length(); i++) {
            AnimationFrame frame = new AnimationFrame(this, animationView, "frame" + i);
            frame.setup(payload);
            frame.setup(frameList.getJSONObject(i));
            frames.add(frame);
        }
        return frames;
    }
}
