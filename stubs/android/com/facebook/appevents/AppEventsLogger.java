// Stand-in for the Facebook SDK's app events: records whether the app is active and logs it; sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static boolean appActive;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Context context) {
        appActive = true;
        Log.i(TAG, "activateApp " + context.getClass().getSimpleName());
    }

    public static synchronized void deactivateApp(Context context) {
        appActive = false;
        Log.i(TAG, "deactivateApp " + context.getClass().getSimpleName());
    }
}
