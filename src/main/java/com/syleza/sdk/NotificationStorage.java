/*
 * Keeps a capped list of notification JSON objects in the app's shared preferences, stored as one
 * JSON array string under "notificationStringArray". storeNotification reads the list, drops
 * entries whose "expiry" has passed through removeExpired, appends the new entry, evicts the
 * oldest entries when the cap is reached, and writes the result back. loadNotifications reads the
 * same string without filtering. The preferences file name matches the one SdkUtils.getPrefs
 * builds.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStorage {
    private static final String logTag = NotificationStorage.class.getSimpleName();

    /**
     * Returns every stored entry, expired ones included. A missing key parses as an empty array,
     * and unparsable text returns null.
     */
    protected static JSONArray loadNotifications(Context context) {
        SharedPreferences settings = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(),
                Context.MODE_PRIVATE);
        String notificationStorageJson = settings.getString("notificationStringArray", "[]");
        JSONArray notificationStorageArray = null;
        try {
            notificationStorageArray = new JSONArray(notificationStorageJson);
        } catch (JSONException e) {
            SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag,
                    "Error in loading notificationStorageJson in to array: %s", e);
        }
        return notificationStorageArray;
    }

    /**
     * Builds a new array of the objects whose expiry is strictly later than currentTime, in the
     * same unit (seconds when called from storeNotification). An element that is not an object or
     * lacks a numeric "expiry" is logged and dropped. Example: expiries 100 and 200 at time 150
     * keep only the second.
     */
    protected static JSONArray removeExpired(JSONArray notificationArray, Long currentTime) {
        int numRecords = notificationArray.length();
        JSONArray result = new JSONArray();

        for (int i = 0; i < numRecords; i++) {
            try {
                JSONObject tempObject = notificationArray.getJSONObject(i);
                if (tempObject.getLong("expiry") > currentTime) {
                    result.put(tempObject);
                }
            } catch (JSONException e) {
                SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag,
                        "Error in loading notificationStorageJson in to array: %s", e);
            }
        }
        return result;
    }


    protected static void storeNotification(Context context, JSONObject jsonNotification) {
        SharedPreferences settings = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String notificationStorageJson = settings.getString("notificationStringArray", "[]");
        // The cap is read from preferences, falling back to
        // Constants.defaultMaxStoredNotifications.
        long maxNumStoredNotifications = settings.getLong(
                Constants.maxNumStoredNotificationsKey,
                Constants.defaultMaxStoredNotifications);
        JSONArray notificationStorageArray = null;
        try {
            notificationStorageArray = new JSONArray(notificationStorageJson);
            notificationStorageArray = removeExpired(notificationStorageArray, SdkUtils.currentTimeSeconds());
            if (notificationStorageArray.length() < maxNumStoredNotifications) {
                notificationStorageArray.put(jsonNotification);
            } else {
                // Storage is full: keep only the newest entries that fit and put the new one last
                JSONArray trimmed = new JSONArray();
                int length = notificationStorageArray.length();
                // Skips the oldest entries so that max-1 remain before the new one. Example: with
                // max 5 and 5 stored, copying starts at index 1 and keeps 4 plus the new one. If
                // max is lowered to 3 with 6 stored, copying starts at 4 and keeps 2 plus the new
                // one. With a cap of 0, only the new entry is kept.
                for (int i = (int) (length - maxNumStoredNotifications + 1); i < length; i++) {
                    trimmed.put(notificationStorageArray.opt(i));
                }
                trimmed.put(jsonNotification);
                notificationStorageArray = trimmed;
            }
        } catch (JSONException e) {
            SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag,
                    "Error in loading notificationStorageJson in to array: %s", e);

        }

        editor.putString("notificationStringArray", notificationStorageArray.toString());
        // commit writes synchronously, so the stored list is on disk before the logging below.
        editor.commit();

        SdkUtils.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Stored Notifications");
        SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Number of stored notifications: %s",
                notificationStorageArray.length());
        SdkUtils.log(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Notifications: " + notificationStorageArray.toString());
        SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, logTag, "Current time: %s", SdkUtils.currentTimeSeconds());
    }
}
