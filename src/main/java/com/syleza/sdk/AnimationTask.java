/*
 * Plays a frame animation off the main thread from a notification JSON payload. A basic frame is
 * set up and shown first, then the frames built by the service are cycled with a fixed delay.
 * Cycling stops when the time budget runs out or when the service's shared static isAnimating flag
 * turns false. On normal completion the flag is cleared.
 */
package com.syleza.sdk;

import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;

class AnimationTask extends AsyncTask<JSONObject, Void, Void> {

    final GcmNotificationIntentService service;

    AnimationTask(GcmNotificationIntentService service) {
        this.service = service;
    }

    protected Void runAnimation(JSONObject... data) {
        try {
            JSONObject payLoad = data[0];

            AnimationFrame basicFrame = new AnimationFrame(service, service.animationView, "basic");
            basicFrame.setup(payLoad);

            JSONObject animPayload = payLoad.optJSONObject("animation");
            int totalTime = animPayload.optInt("secondsToRun", 15);
            int animationFrameSpeed = animPayload.optInt("millisecondsToRefresh", 200);
            List<AnimationFrame> frames = service.buildFrames(payLoad);
            if (GcmNotificationIntentService.isAnimating) {
                basicFrame.show();
            }
            SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "running animation");
            // Number of full passes over the frames that fit the time budget: 15 seconds, 200 ms
            // and 5 frames give 15000 / 1000 = 15 passes. An empty frame list or a zero refresh
            // throws here and is only logged by the outer catch.
            int nIters = totalTime * 1000 / (frames.size() * animationFrameSpeed);
            for (int n = 0; (n < nIters) && GcmNotificationIntentService.isAnimating; n++) {
                for (int i = 0; (i < frames.size()) && GcmNotificationIntentService.isAnimating; i++) {
                    AnimationFrame frame = frames.get(i);
                    frame.show();
                    try {
                        Thread.sleep((long) animationFrameSpeed);
                    } catch (InterruptedException e) {
                        SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "Thread interrupted");
                    }
                }
            }
            GcmNotificationIntentService.isAnimating = false;
        } catch (Exception e) {
            SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "exception " + e);
        }

        return null;
    }

    @Override
    protected Void doInBackground(JSONObject... data) {
        return runAnimation(data);
    }
}
