package com.syleza.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for SdkUtils.buildUserDetails. A null result means the fact is not known and the key
 * is left out.
 */
class DeviceInfo {

    /**
     * The advertising id comes only from Google Play services' ads client, which this SDK does not
     * use, so there is none to report.
     */
    static JSONObject getAdvertisingInfo(Context context) {
        return null;
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static JSONObject getDeviceInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("make", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        return info;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static JSONObject getAppInfo(Context context) throws JSONException {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject info = new JSONObject();
            info.put("packageName", packageInfo.packageName);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Bytes of the internal data partition.
     */
    static JSONObject getStorageInfo() throws JSONException {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        JSONObject info = new JSONObject();
        info.put("total", stat.getTotalBytes());
        info.put("available", stat.getAvailableBytes());
        return info;
    }

    static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Only when the app allowed it through QG.setTracking(..., trackInstalledApps).
     */
    static JSONObject getNumApps(Context context) throws JSONException {
        if (!SdkUtils.getPrefs(context).getBoolean(Constants.trackInstalledAppsKey, false)) {
            return null;
        }
        JSONObject numApps = new JSONObject();
        numApps.put("installed", context.getPackageManager().getInstalledPackages(0).size());
        return numApps;
    }

    /**
     * Returns the constant "WIFI" on Wi-Fi (SdkUtils.buildUserDetails compares it by reference),
     * otherwise the type name of the active network, or null when there is none or the app may not
     * read the network state.
     */
    static String getNetworkType(Context context) {
        if (!SdkUtils.hasPermission(context, "ACCESS_NETWORK_STATE")) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return null;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return networkInfo.getTypeName();
    }

    static JSONObject getScreenSize(Context context) throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject size = new JSONObject();
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        size.put("density", metrics.density);
        return size;
    }
}
