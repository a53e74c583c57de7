/*
 * Static helpers for the SDK. They cover preference reads and writes in a per-package settings
 * file, category-filtered logging, user and device detail collection, GCM token registration,
 * JSON-to-Bundle conversion and SHA-1 hex hashing. Logging is gated by the enabledCategories set,
 * which isLoggable fills with defaults on first use if it is empty. Network work is handed to
 * GcmTokenTask, JsonDataTask and DataPointTask, which are started here through execute.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    /**
     * Categories whose messages are logged; it is wrapped as synchronized, so concurrent add and
     * contains calls are serialized.
     */
    protected static Set enabledCategories = Collections.synchronizedSet(new HashSet());

    /**
     * Maps a value's exact runtime class to the writer that puts it into a Bundle; filled once in
     * the static block and read only by jsonToBundle.
     */
    private static final Map bundleConverters = new HashMap();

    private static final SecureRandom secureRandom = new SecureRandom();

    static {
        bundleConverters.put(Boolean.class, new BooleanBundleWriter());
        bundleConverters.put(Integer.class, new IntegerBundleWriter());
        bundleConverters.put(Long.class, new LongBundleWriter());
        bundleConverters.put(Double.class, new DoubleBundleWriter());
        bundleConverters.put(String.class, new StringBundleWriter());
    }

    public static void saveString(String key, String value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the caller does not block.
        editor.apply();
    }

    public static void saveLong(String key, long value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Returns an object holding only the exception message, or null if building it fails.
     */
    protected static JSONObject exceptionToJson(Exception e) {
        JSONObject excp = null;
        try {
            excp = new JSONObject();
            excp.put("msg", e.getMessage());
        } catch (JSONException e1) {
            excp = null;
        }
        return excp;
    }


    /**
     * Default categories; INCLUDE_LOCAL_DEBUG is not among them, so local debug lines are dropped
     * unless that category is added elsewhere.
     */
    public static void initCategories() {
        enabledCategories.add(LogCategory.GCM);
        enabledCategories.add(LogCategory.DEVELOPER_ERRORS);
        enabledCategories.add(LogCategory.IN_APP);
    }

    public static void saveBoolean(String key, Boolean value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Linear search that stops at the first match; an empty allowedActions list gives false.
     */
    protected static boolean isAction(String action, String... allowedActions) {
        logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "Action - %s ", action);
        boolean isAction = false;
        for (String tempAction : allowedActions){
            if (tempAction.equals(action)){
                isAction = true;
                break;
            }
        }
        return isAction;
    }

    /**
     * Builds the endpoint by placing apiName between a fixed base address and a trailing slash.
     */
    protected static String buildApiUrl(String apiName) {
        return ("http://api.syleza.com/qga/" + apiName + "/");
    }


    protected static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return (System.currentTimeMillis() / 1000);
    }

    /**
     * Starts GcmNotificationIntentService with the user-details action, so the service handles
     * that request.
     */
    protected static void startGcmService(Context c) {
        Intent gcmServiceIntent = new Intent(c, GcmNotificationIntentService.class);
        gcmServiceIntent.setAction(Constants.getUserDetailsAction);
        c.startService(gcmServiceIntent);
    }

    /**
     * Collects SDK, device, app, storage and network details into one object. Each field is added
     * only when its DeviceInfo source returns a value. If a put throws JSONException, the fields
     * added before it are still returned.
     */
    protected static JSONObject buildUserDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            details.put("sdkVersion", "1.1.11.1");
            String senderId = getStoredId(context);
            if (senderId != "")
                details.put(Constants.senderIdKey, senderId);
            JSONObject advInfo = DeviceInfo.getAdvertisingInfo(context);
            if (advInfo != null)
                details.put("advInfo", advInfo);
            String deviceId = DeviceInfo.getDeviceId(context);
            if (deviceId != null)
                details.put("deviceId", deviceId);
            JSONObject deviceInfo = DeviceInfo.getDeviceInfo();
            if (deviceInfo != null) {
                details.put("deviceInfo", deviceInfo);
            }
            String language = DeviceInfo.getLanguage();
            if (language != null)
                details.put("lang", language);
            JSONObject appInfo = DeviceInfo.getAppInfo(context);
            if (appInfo != null) {
                details.put("appInfo", appInfo);
            }
            JSONObject storageInfo = DeviceInfo.getStorageInfo();
            if (storageInfo != null)
                details.put("storage", storageInfo);
            String timeZone = DeviceInfo.getTimeZone();
            if (timeZone != null)
                details.put("tz", timeZone);
            JSONObject numApps = DeviceInfo.getNumApps(context);
            if (numApps != null)
                details.put("numApps", numApps);

            String networkType = DeviceInfo.getNetworkType(context);
            if (networkType != null) {
                // Wi-Fi is reported as a boolean "wifi" flag; other network types are stored by
                // name under "networkType".
                if (networkType == "WIFI")
                    details.put("wifi", true);
                else
                    details.put("networkType", networkType);
            }

            JSONObject screenSizeJson = DeviceInfo.getScreenSize(context);
            if (screenSizeJson != null)
                details.put("screenSize", screenSizeJson);
        } catch (JSONException e) {
            SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, "Exception", "exception in fetching user details", e);
        }

        return details;
    }

    /**
     * Returns an empty string when no sender id has been saved.
     */
    protected static String getStoredId(Context context) {
        return getPrefs(context).getString(Constants.senderIdKey, "");
    }

    /**
     * Scales by densityDpi/160 and rounds to the nearest integer. Example: 10 dp at 480 dpi gives
     * 10*3 = 30 px, and 3 dp at 240 dpi gives 4.5, rounded to 5.
     */
    public static int dpToPx(Context c, int dp) {
        float displayMetricsxdpi = c.getResources().getDisplayMetrics().densityDpi;
        return Math.round(dp * (displayMetricsxdpi / 160.0F));
    }

    /**
     * Inverse of dpToPx with the same scale: 30 px at 480 dpi gives 10 dp.
     */
    public static int pxToDp(Context c, int px) {
        float displayMetricsxdpi = c.getResources().getDisplayMetrics().densityDpi;
        return Math.round(px / (displayMetricsxdpi / 160.0F));
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, "");
    }

    /**
     * The caller passes the short name, such as "INTERNET", and the "android.permission." prefix
     * is added here.
     */
    public static boolean hasPermission(Context c, String permission) {
        int res = c.checkCallingOrSelfPermission("android.permission." + permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the category before formatting, so disabled categories skip String.format; log then
     * adds the tag prefix.
     */
    public static void logFormatted(LogCategory category, String tag, String message, Object... args) {
        if (SdkUtils.isLoggable(category)) {
            log(category, tag, String.format(message, args));
        }
    }

    /**
     * One preferences file per host package; NotificationStorage builds the same name.
     */
    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * -1 marks "no id yet". A new id is generated and saved so that later calls return it. Both
     * generators clear the sign bit, so a generated id is never negative and never equals the
     * marker.
     */
    protected static long getUserId(Context context) {
        long userId = getPrefs(context).getLong("QG_USER_ID", -1);
        if (userId == -1) {
            // The demo app gets ids in the int range
            if (context.getPackageName().equals("com.syleza.demo")) {
                userId = randomSmallId();
            } else {
                userId = randomId();
            }
            SdkUtils.saveLong("QG_USER_ID", userId, context);
            SdkUtils.log(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "User id is Generated");
        }else{
            SdkUtils.log(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "User id already Exists");
        }
        SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.settingsTag, "userId %s", userId);
        return userId;
    }

    public static void sendIdToServer(final Context context, final String gcmSenderId) {
        new GcmTokenTask(context, gcmSenderId).execute();
    }

    /**
     * Sends the instance id, GCM token, SDK version and QG error count as a "profiles" data point
     * through QG.logDataPoint.
     */
    public static void reportGcmId(String instanceId, String gcmId, Context context) {
        try {
            QG qg = QG.getInstance(context);
            JSONObject userProfileProperties = new JSONObject()
                    .put("iid", instanceId).put(Constants.gcmIdKey, gcmId)
                    .put("sdkVersion", "1.1.11.1");
            userProfileProperties.put("qgErrCount", qg.getErrorCount());
            qg.logDataPoint("profiles", userProfileProperties);
            log(LogCategory.GCM, "GCM", "logged gcmId to QG Server");
        } catch (JSONException e) {
            logFormatted(LogCategory.DEVELOPER_ERRORS, "GCM", "error in sending gcm id to QG %s", e);
        }
    }

    public static void sendJsonAsync(String name, JSONObject json, Context context) {
        new JsonDataTask(context, name, json).execute();
    }

    // Events and profiles go to the api endpoint of that name ("events", "profiles")
    protected static void logProfile(String apiEndPoint, JSONObject data, Context context) {
        sendJsonAsync(apiEndPoint, data, context);
    }

    /**
     * Any exception from the provider lookup yields false.
     */
    protected static boolean isLocationProviderEnabled(String locationProvider, LocationManager locationManager) {
        boolean enabled = false;
        try {
            enabled = locationManager.isProviderEnabled(locationProvider);
        } catch (Exception ex) {
        }
        return enabled;
    }

    private static long randomId() {
        // Masking off the sign bit gives a value in 0..Long.MAX_VALUE.
        return secureRandom.nextLong() & Long.MAX_VALUE;
    }

    private static long randomSmallId() {
        // Masked to 0..Integer.MAX_VALUE, so the id stays within the int range.
        return secureRandom.nextInt() & Integer.MAX_VALUE;
    }

    /**
     * InstanceID.getToken is a blocking network call. The token and instance id are then reported
     * through reportGcmId. On any failure, it is logged as a developer error and nothing is
     * reported.
     */
    public static void registerGcm(Context context, String gcmSenderId) {
        InstanceID id = InstanceID.getInstance(context);
        String token = null;

        try {
            token = id.getToken(gcmSenderId, "GCM", null);
            SdkUtils.reportGcmId(id.getId(), token, context);
            SdkUtils.logFormatted(LogCategory.GCM, Constants.gcmTag, "InstanceId %s", id.getId());
            SdkUtils.logFormatted(LogCategory.GCM, Constants.gcmTag, "GcmId %s", token);
        } catch (Exception e) {
            SdkUtils.logFormatted(LogCategory.DEVELOPER_ERRORS, "GCM", "Error in generating gcm id: %s", e);
        }
    }

    /**
     * Copies each top-level key into a Bundle using the writer registered for the value's exact
     * class, skipping JSON nulls. A value of any other class, such as a nested JSONObject or
     * JSONArray, throws IllegalArgumentException, and the partly filled bundle is not returned.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = json.get(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            BundleValueWriter converter = (BundleValueWriter) bundleConverters.get(
                    value.getClass());
            if (converter == null) {
                throw new IllegalArgumentException("Unsupported type: " + value.getClass());
            }
            converter.write(bundle, key, value);
        }
        return bundle;
    }


    protected static void logDataPointAsync(Context context, String messageId, String requestURL, JSONObject data, String senderId) {
        new DataPointTask(context, messageId, senderId, requestURL, data).execute();
    }


    /**
     * Hashes the string's bytes in the platform default charset; a SHA-1 digest of 20 bytes gives
     * 40 lowercase hex characters.
     */
    static String sha1(String password) {
        return hashWithAlgorithm("SHA-1", password.getBytes());
    }

    /**
     * Returns null when the algorithm is not available.
     */
    private static String hashWithAlgorithm(String algorithm, byte[] bytes) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            result = toHexDigest(md, bytes);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return result;
    }

    /**
     * Each byte becomes two hex digits, high nibble first. Masking with 0xf after the shift
     * discards sign extension, so byte 0xA3 (negative as a Java byte) yields "a3".
     */
    private static String toHexDigest(MessageDigest md, byte[] bytes) {
        md.update(bytes);
        byte[] digestBytes = md.digest();
        final StringBuilder digest = new StringBuilder();
        for (byte b : digestBytes) {
            digest.append(Integer.toHexString((b >> 4) & 0xf));
            digest.append(Integer.toHexString((b >> 0) & 0xf));
        }
        return digest.toString();
    }

    // SHA-1 of the input salted with the client secret
    protected static String hashWithSecret(String input) {
        return sha1(input + "<CLIENT_SECRET>");
    }

    /**
     * A null argument is ignored; close failures are logged, not thrown.
     */
    protected static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                SdkUtils.logFormatted(LogCategory.INCLUDE_LOCAL_DEBUG, Constants.gcmTag, "IOException: %s", e);
            }
        }
    }

    public static void log(LogCategory category, String tag, String message) {
        println(category, Log.DEBUG, tag, message);
    }

    /**
     * Varargs overload that forwards to logFormatted. A call with exactly three arguments picks
     * the non-varargs form and logs the message unformatted.
     */
    public static void log(LogCategory category, String tag, String message, Object... args) {
        logFormatted(category, tag, message, args);
    }

    protected static void println(LogCategory category, int priority, String tag, String msg) {
        if (isLoggable(category)) {
            // Every tag is shown with the "QG." prefix, added only when absent.
            if (!tag.startsWith("QG."))
                tag = "QG." + tag;
            Log.println(priority, tag, msg);
            // Developer errors also print the stack trace of a fresh exception, which shows where
            // the log call was made.
            if (category == LogCategory.DEVELOPER_ERRORS) {
                new Exception().printStackTrace();
            }
        }
    }

    /**
     * Fills the defaults when the set is empty, so the first check works without explicit setup;
     * emptying the set later brings the defaults back.
     */
    public static boolean isLoggable(LogCategory tag) {
        if (enabledCategories.size() == 0)
            initCategories();
        return enabledCategories.contains(tag);
    }
}
