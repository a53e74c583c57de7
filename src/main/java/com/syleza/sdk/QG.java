/*
 * Exposes the SDK's public entry point: a process-wide singleton that records user profile
 * attributes and events and sends them as JSON data points. Settings live in static fields filled
 * from shared preferences, so initializeSdk must store the app and sender ids before getInstance
 * can initialize; otherwise initialize logs an error and leaves the fields unset. Profile setters
 * go through set into logDataPoint under the profiles endpoint. logEvent and logEvents validate
 * parameters, notify the in-app manager, stamp view and click attribution ids and send under
 * events. logDataPoint adds the ids and picks an asynchronous path or SdkUtils.logProfile.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QG {

    /**
     * Singleton, replaced by each initializeSdk call and created lazily by getInstance. The static
     * fields below are shared by every instance.
     */
    private static QG qg;
    private static String appId;
    private static Long userId;
    private static String senderId;
    private static boolean useCCS;
    /**
     * Set only by initializeSdk(Application, ...) and stays null otherwise. logEvent and logEvents
     * then skip it, while hideInApp needs it set.
     */
    private static InAppManager inApp;
    private final Context context;

    private QG(Context context) {
        this.context = context;
    }

    private Long getClickedNotificationId() {
        return getNotificationId(Constants.lastClickNotificationKey, Constants.clickAttributionWindowKey, Constants.defaultClickWindow);
    }

    public static QG getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * Creates and initializes the instance only on the first call; later calls return it unchanged
     * and ignore the context and flag passed.
     */
    protected static QG getInstance(Context context, boolean autoDailyUserDetailsRefresh) {
        if (qg == null) {
            qg = new QG(context);
            qg.initialize(autoDailyUserDetailsRefresh);
        }
        return qg;
    }

    private Long getNotificationId() {
        return getNotificationId(Constants.lastNotificationKey, Constants.attributionWindowKey, Constants.defaultNotificationWindow);
    }

    // Returns the stored notification's id while it is still inside its attribution window
    private Long getNotificationId(String lastNotificationKey, String notificationAttributionWindow, long defaultNotificationWindow) {
        Long notificationId = null;
        String notStr = SdkUtils.getPrefs(context).getString(lastNotificationKey, "");
        if (!notStr.equals("")) {
            try {
                // The window comes from setAttributionWindow or setClickAttributionWindow, in
                // seconds, and falls back to the Constants default.
                Long notWindow = SdkUtils.getPrefs(context).getLong(notificationAttributionWindow, defaultNotificationWindow);

                JSONObject attributionNotification = new JSONObject(notStr);
                Long notTime = attributionNotification.optLong("time", 0);

                // Elapsed seconds must be strictly below the window: stored time 1000, now 4000
                // and window 3600 give 3000 < 3600, so the id is returned. A missing time reads as
                // 0 and normally falls outside the window, while a missing id reads as 0 through
                // optLong.
                if ((SdkUtils.currentTimeSeconds() - notTime) < notWindow) {
                    notificationId = attributionNotification.optLong("id");
                }
            } catch (JSONException e) {
                SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "Exception" + e);
            }
        }
        return notificationId;
    }

    public static void initializeSdk(Application app, String appId) {
        initializeSdk(app, appId, "YOUR_GCM_SENDER_ID");
    }

    /**
     * Initializes the singleton and, once per process, creates the in-app manager that hideInApp
     * and event logging use.
     */
    public static void initializeSdk(Application app, String appId, String senderId) {
        initializeSdk(app.getApplicationContext(), appId, senderId);
        if (inApp == null) {
            inApp = InAppManager.create(app);
        }
    }

    /**
     * Always replaces any existing singleton and persists both ids so later getInstance calls can
     * read them. It then initializes with the daily throttle off, so the GCM service is started on
     * every call.
     */
    private static void initializeSdk(Context context, String appId, String senderId) {
        qg = new QG(context);
        qg.appId = appId;
        qg.senderId = senderId;

        SdkUtils.saveString(Constants.appIdKey, appId, context);
        SdkUtils.saveString(Constants.senderIdKey, senderId, context);

        qg.initialize(false);
    }

    /**
     * Checks only top-level values and stops at the first one that is not a Number, String or
     * Boolean, so nested objects, arrays and JSONObject.NULL all fail. An object with no keys
     * passes.
     */
    protected static boolean isJsonValidated(JSONObject data) throws JSONException {
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = data.get(key);
            if (!(value instanceof Number) && !(value instanceof String) && !(value instanceof Boolean)) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.eventsTag, "Parameter values must be instance of String, Number or Boolean");
                return false;
            }
        }
        return true;
    }


    /**
     * True only for a JSON object whose source field equals QG ignoring case; text that does not
     * parse as JSON yields false.
     */
    public static boolean isQGMessage(String message) {
        boolean isQgMessage = false;
        try {
            JSONObject object = new JSONObject(message);
            String value = object.optString("source");
            if (value.equalsIgnoreCase("QG"))
                isQgMessage = true;
        } catch (JSONException e) {
            // not a json object - ignore the exception
        }
        return isQgMessage;
    }

    /**
     * Wraps one attribute in its own object and sends it to the profiles endpoint. With a null
     * value, put removes the key, so an empty object passes validation and still goes out carrying
     * only the ids added by logDataPoint.
     */
    private void set(String name, Object value) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(name, value);
            if (jsonObject == null || isJsonValidated(jsonObject)) {
                logDataPoint("profiles", jsonObject);
            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "Error in setting %s \n %s \n %s", name, value, e);
        }
    }

    public JSONObject createEvent(String eventName) throws JSONException {
        return createEvent(eventName, null, null);
    }

    public JSONObject createEvent(String eventName, Double VTS) throws JSONException {
        return createEvent(eventName, null, VTS);
    }

    public JSONObject createEvent(String eventName, JSONObject parameter) throws JSONException {
        return createEvent(eventName, parameter, null);
    }

    /**
     * org.json drops keys whose put value is null, so a missing VTS or parameter object is left
     * out of the result.
     */
    public JSONObject createEvent(String eventName, JSONObject parameter, Double VTS) throws JSONException {
        JSONObject events = new JSONObject();
        events.put("eventName", eventName).put("vts", VTS).put("parameters", parameter);
        return events;
    }

    protected long getErrorCount() {
        long errorCount = SdkUtils.getPrefs(context).getLong(Constants.errorsKey, 0);
        return errorCount;
    }

    public JSONArray getStoredNotifications() {
        return NotificationStorage.loadNotifications(context);
    }

    public void hideInApp(Activity activity) {
        inApp.hide(activity);
    }

    /**
     * Reads the stored count, default 0, and writes it back plus one.
     */
    protected void incrErrorCount() {
        long errorCount = SdkUtils.getPrefs(context).getLong(Constants.errorsKey, 0);
        SdkUtils.saveLong(Constants.errorsKey, errorCount+1, context);
    }

    /**
     * Writes the shared static fields, taking the user id from SdkUtils and the CCS switch from
     * preferences with false as default.
     */
    protected void initialize(String appId, String senderId) {
        qg.senderId = senderId;
        qg.userId = SdkUtils.getUserId(context);
        qg.appId = appId;
        qg.useCCS = SdkUtils.getPrefs(context).getBoolean(Constants.ccsKey, false);
        SdkUtils.log(LogLevel.GCM, Constants.settingsTag, "%s: %s", Constants.appIdKey, qg.appId);
        SdkUtils.log(LogLevel.GCM, Constants.settingsTag, "%s: %s", Constants.userIdKey, userId);
        SdkUtils.log(LogLevel.GCM, Constants.settingsTag, "%s: %s", Constants.senderIdKey, qg.senderId);
    }

    protected void initialize(boolean autoDailyUserDetailsRefresh) {
        String appId = SdkUtils.getPrefs(context).getString(Constants.appIdKey, "");
        String senderId = SdkUtils.getPrefs(context).getString(Constants.senderIdKey, "");
        // Both ids come from initializeSdk; if either is empty the static fields keep whatever
        // values they already had.
        if (senderId.equals("") || appId.equals("")) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.qgTag, "Please call initializeSdk function in onCreate() method");
            return;
        }

        initialize(appId, senderId);

        // Throttles the service start to once a day: with lastTime 100000 and now 150000, the gap
        // of 50000 is under 86400 seconds, so the service is not started.
        if (autoDailyUserDetailsRefresh) {
            long lastTime = SdkUtils.getPrefs(context).getLong(Constants.lastGetUserDetailsTimeKey, 0);
            if (SdkUtils.currentTimeSeconds() - lastTime < 86400) {
                return;
            }
        }
        SdkUtils.startGcmService(context);
        // Recorded only after startGcmService, so the next throttled check measures from this
        // start.
        SdkUtils.saveLong(Constants.lastGetUserDetailsTimeKey, SdkUtils.currentTimeSeconds(), context);
    }

    /**
     * Mutates the caller's object by adding the user id, the app id and the hashed secret before
     * sending.
     */
    protected void logDataPoint(String apiEndPoint, JSONObject data) {
        try {

            data.put(Constants.userIdKey, userId);
            data.put(Constants.appIdKey, appId);
            data.put(Constants.appSecretKey, SdkUtils.hashWithSecret(appId));

            // A missing app id is only logged; the data point is still sent.
            if (appId == null || appId.isEmpty()) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.qgTag, "Please call `onStart(appId,senderId)` function ");
            }
            if (useCCS) {
                String requestURL = SdkUtils.buildApiUrl(apiEndPoint);
                // The message id is the user id and the current milliseconds joined by a dash, for
                // example 42-123456.
                String messageId = userId + "-" + Long.toString(System.currentTimeMillis());
                SdkUtils.logDataPointAsync(context, messageId, requestURL, data, senderId);
            } else {
                SdkUtils.logProfile(apiEndPoint, data, context);
            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.eventsTag, "Error in sending events %s", e);
        }
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null, null);
    }

    public void logEvent(String eventName, double VTS) {
        logEvent(eventName, null, VTS);
    }

    public void logEvent(String eventName, JSONObject parameter) {
        logEvent(eventName, parameter, null);
    }

    public void logEvent(String eventName, JSONObject parameter, Double VTS) {
        try {
            // A null parameter skips validation; a non-primitive value drops the event after the
            // check logs an error.
            if (parameter == null || isJsonValidated(parameter)) {

                // The in-app manager sees the event before it is sent, and only when initializeSdk
                // received an Application.
                if (inApp!=null) {
                    inApp.logEvent(eventName, parameter);
                }

                JSONObject jsonObjectEvent = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                jsonObjectEvent.put("eventName", eventName);
                jsonObjectEvent.put("vts", VTS);
                jsonObjectEvent.put("parameters", parameter);
                // View and click attribution ids are added only while they are inside their
                // windows; see getNotificationId.
                Long notificationId = getNotificationId();
                if (notificationId!=null) {
                    jsonObjectEvent.put("notificationId", notificationId);
                }
                Long lastClickedNotificationId = getClickedNotificationId();
                if (lastClickedNotificationId!=null) {
                    jsonObjectEvent.put("lastClkdNotId", lastClickedNotificationId);
                }
                // Sent as a one-element events array, the same envelope logEvents uses for a
                // batch.
                jsonObject.put("events", new JSONArray().put(jsonObjectEvent));
                logDataPoint("events", jsonObject);
                SdkUtils.log(LogLevel.GCM, Constants.eventsTag, jsonObjectEvent.toString());

            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.eventsTag, "Error in sending events %s", e);
        }
    }

    public void logEvents(JSONArray jsonArray) {
        try {
            if (jsonArray.length() == 0) {
                return;
            }
            JSONArray collection = new JSONArray();
            // Attribution ids are looked up once and stamped on every event in the batch, which
            // mutates the caller's objects.
            Long notificationId = getNotificationId();
            Long lastClickedNotificationId = getClickedNotificationId();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // Events without a name are skipped and the rest of the batch continues.
                if (!jsonObject.has("eventName")) {
                    SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.eventsTag, "Event must have an event name");
                    continue;
                }
                String eventName = jsonObject.getString("eventName");
                JSONObject parameter = jsonObject.optJSONObject("parameters");
                // One invalid parameter object aborts the whole batch and nothing is sent, though
                // earlier events were already passed to the in-app manager.
                if (parameter != null && !isJsonValidated(parameter)) {
                    return;
                }

                if (inApp!=null) {
                    inApp.logEvent(eventName, parameter);
                }

                if (notificationId!=null) {
                    jsonObject.put("notificationId", notificationId);
                }
                if (lastClickedNotificationId!=null) {
                    jsonObject.put("lastClkdNotId", lastClickedNotificationId);
                }
                collection.put(jsonObject);
            }
            JSONObject jsonCollections = new JSONObject();
            jsonCollections.put("events", collection);
            logDataPoint("events", jsonCollections);
            SdkUtils.log(LogLevel.GCM, Constants.eventsTag, collection.toString());
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.eventsTag, "Error in sending events %s", e);
        }
    }

    /**
     * Logs app_launched, then calls SdkUtils.sendIdToServer with the sender id held in the static
     * field.
     */
    public void onStart() {
        logEvent("app_launched");
        SdkUtils.sendIdToServer(context, senderId);
    }

    public void onStop() {
        SdkUtils.log(LogLevel.GCM, Constants.eventsTag, "onstop");
    }

    /**
     * In seconds; getNotificationId compares it with the age of the notification stored under
     * lastNotificationKey.
     */
    public void setAttributionWindow(long attributionWindow) {
        SdkUtils.saveLong(Constants.attributionWindowKey, attributionWindow, context);
    }

    public void setCity(String city) {
        set("city", city);
    }

    /**
     * In seconds; the same rule applies to the last clicked notification.
     */
    public void setClickAttributionWindow(long clickAttributionWindow) {
        SdkUtils.saveLong(Constants.clickAttributionWindowKey, clickAttributionWindow, context);
    }

    public void setCustomUserParameter(String key, Object val) {
        // Only logs for the reserved gcmId key; set still sends the value afterwards.
        if (Constants.gcmIdKey.equals(key)) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.settingsTag, "Keys cannot be %s", Constants.gcmIdKey);
        }
        set(key, val);
    }

    /**
     * Sends all keys in one profiles data point. A null object, or one with a non-primitive value,
     * sends nothing.
     */
    public void setCustomUserParameters(JSONObject jsonObject) {
        try {
            if (jsonObject != null && isJsonValidated(jsonObject)) {
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (Constants.gcmIdKey.equals(key)) {
                        SdkUtils.log(LogLevel.DEVELOPER_ERRORS, Constants.settingsTag, "Keys cannot be %s", Constants.gcmIdKey);
                    }
                }
                logDataPoint("profiles", jsonObject);
            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "Error in setting CustomUserParameter\n" + jsonObject.toString() + "\n" + e.toString());
        }
    }

    public void setDayOfBirth(int day) {
        set("day_of_birth", day);
    }

    public void setEmail(String email) {
        set("email", email);
    }

    public void setFirstName(String firstName) {
        set("first_name", firstName);
    }

    public void setLastName(String lastName) {
        set("last_name", lastName);
    }

    /**
     * Stored under maxNumStoredNotificationsKey; Constants defines 20 as the default.
     */
    public void setMaxNumStoredNotifications(long numNotifications) {
        SdkUtils.saveLong(Constants.maxNumStoredNotificationsKey, numNotifications, context);
    }

    public void setMonthOfBirth(int month) {
        set("month_of_birth", month);
    }

    public void setName(String name) {
        set("name", name);
    }

    /**
     * The first argument is the preference key, such as lastNotificationKey or
     * lastClickNotificationKey. The id and the current time in seconds are stored under it for
     * getNotificationId to read.
     */
    public void setNotificationAndTime(String typeOfNotification, long id) {
        JSONObject lastNotification = new JSONObject();
        try {
            lastNotification.put("id", id);
            lastNotification.put("time", SdkUtils.currentTimeSeconds());
            SdkUtils.saveString(typeOfNotification, lastNotification.toString(), context);
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "Exception" + e);
        }
    }

    public void setPhoneNumber(String phoneNo) {
        set("phoneNo", phoneNo);
    }

    protected void setQgEmail(String qgEmail) {
        set("qgEmail", qgEmail);
    }

    /**
     * Persists the three tracking flags under their Constants keys.
     */
    public void setTracking(boolean trackEmail, boolean trackLocation, boolean trackInstalledApps) {
        SdkUtils.saveBoolean(Constants.trackEmailKey, trackEmail, context);
        SdkUtils.saveBoolean(Constants.trackLocationKey, trackLocation, context);
        SdkUtils.saveBoolean(Constants.trackInstalledAppsKey, trackInstalledApps, context);
    }

    /**
     * Sends a user_id profile attribute; the static userId added to every data point comes from
     * SdkUtils.getUserId instead.
     */
    public void setUserId(String userId) {
        set("user_id", userId);
    }

    public void setUtmCampaign(String utmCampaign) {
        set("utmCampaign", utmCampaign);
    }

    public void setUtmContent(String utmContent) {
        set("utmContent", utmContent);
    }

    public void setUtmMedium(String utmMedium) {
        set("utmMedium", utmMedium);
    }

    public void setUtmSource(String utmSource) {
        set("utmSource", utmSource);
    }

    public void setUtmTerm(String utmTerm) {
        set("utmTerm", utmTerm);
    }

    public void setYearOfBirth(int year) {
        set("year_of_birth", year);
    }
}
