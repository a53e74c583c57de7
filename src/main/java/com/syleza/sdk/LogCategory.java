package com.syleza.sdk;

/**
 * What a log line is about. SdkUtils prints a line only when its category is enabled (see
 * SdkUtils.initCategories; INCLUDE_LOCAL_DEBUG is off unless added).
 */
public enum LogCategory {
    GCM,
    DEVELOPER_ERRORS,
    IN_APP,
    INCLUDE_LOCAL_DEBUG
}
