/*
 * Holds shared string keys and defaults: log tags, preference keys that QG reads and writes
 * through SdkUtils, and JSON field names.
 */
package com.syleza.sdk;

public class Constants {

    public static String settingsTag = "Settings";
    public static String eventsTag = "Events";
    public static String requestsTag = "Requests";
    public static String campaignIdentifierKey = "campaignIdentifier";
    protected static String gcmTag = "GCM";
    protected static String gcmIdKey = "gcmId";
    protected static String getUserDetailsAction = "get_user_details";
    protected static String lastGetUserDetailsTimeKey = "lastGetUserDetailsTime";
    protected static String displayCorrespondingFrameKey = "displayCorrespondingFrame";
    protected static String qgGcmRegisterAction = "qgGcmRegister";
    protected static String notificationListKey = "notificationList";
    protected static String qgTag = "QG";
    public static String notificationIdKey = "notificationId";
    public static String qgPayloadKey = "qgPayload";
    protected static String deepLinkKey = "deepLink";
    protected static String resizeImageKey = "resize_image";
    public static String qgInAppKey = "qginapp";
    /**
     * Preference key for a boolean, read with default false in QG, that sends data points through
     * SdkUtils.logDataPointAsync instead of SdkUtils.logProfile.
     */
    protected static String ccsKey = "com.syleza.sdk.QG.CCS";
    protected static String errorsKey = "errors";

    /**
     * Preference key holding a JSON string with a notification id and the time in seconds it was
     * recorded. QG.setNotificationAndTime writes it and QG.getNotificationId reads it.
     */
    protected static String lastNotificationKey = "lastNotification";
    protected static String attributionWindowKey = "attributionWindow";
    /**
     * Default view-attribution window in seconds (3600, one hour), compared in QG with differences
     * of SdkUtils.currentTimeSeconds().
     */
    protected static long defaultNotificationWindow = 60 * 60;

    public static String lastClickNotificationKey = "lastClickNotification";
    protected static String clickAttributionWindowKey = "clickAttributionWindow";
    /**
     * Default click-attribution window in seconds: 86400, one day.
     */
    protected static long defaultClickWindow = 24 * 60 * 60;

    protected static String appIdKey = "appId";
    protected static String appSecretKey = "appSecret";
    protected static String senderIdKey = "senderId";
    protected static String userIdKey = "userId";

    protected static String trackEmailKey = "trackEmail";
    protected static String trackLocationKey = "trackLocation";
    protected static String trackInstalledAppsKey = "trackInstalledApps";

    protected static String maxNumStoredNotificationsKey = "maxNumStoredNotifications";
    protected static long defaultMaxStoredNotifications = 20;

}
