package com.quaviro.sled.messagecenter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.quaviro.sled.messagecenter";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String chat_plugin = "agora";
    public static final String includeTencentMeeting = "false";
    @Deprecated
    public static final String APPLICATION_ID = "com.quaviro.sled.messagecenter";
}
