package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * In-app messages. QG hands it every event that passes validation; an in-app message on screen is
 * a view tagged Constants.qgInAppKey, which hide removes. Nothing in this SDK receives in-app
 * campaigns, so events are only logged under LogCategory.IN_APP.
 */
class InAppManager {

    private static final String logTag = "InApp";

    /**
     * One per process (QG.initializeSdk keeps it); the application needs no setup here.
     */
    static InAppManager create(Application app) {
        return new InAppManager();
    }

    void logEvent(String eventName, JSONObject params) {
        SdkUtils.logFormatted(LogCategory.IN_APP, logTag, "Event %s %s", eventName, params);
    }

    /**
     * Call on the UI thread.
     */
    void hide(Activity activity) {
        View inAppView = activity.getWindow().getDecorView().findViewWithTag(Constants.qgInAppKey);
        if (inAppView != null) {
            ((ViewGroup) inAppView.getParent()).removeView(inAppView);
            SdkUtils.log(LogCategory.IN_APP, logTag, "Hidden in " + activity.getClass().getSimpleName());
        }
    }
}
