package com.cc1.dashcam;

/** The build's constants, as the Android build would generate them. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.cc1.dashcam";
    public static final String BUILD_TYPE = "release";
}
