package com.syleza.sdk;

/**
 * The names QG and AnimationTask log under. Each is the LogCategory of the same name, so they go
 * straight to SdkUtils.log, which takes a LogCategory.
 */
public class LogLevel {
    public static final LogCategory GCM = LogCategory.GCM;
    public static final LogCategory DEVELOPER_ERRORS = LogCategory.DEVELOPER_ERRORS;
    public static final LogCategory INCLUDE_LOCAL_DEBUG = LogCategory.INCLUDE_LOCAL_DEBUG;
}
