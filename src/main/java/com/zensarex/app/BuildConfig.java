package com.zensarex.app;

/** Build constants (the build has no Gradle to generate them). */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zensarex.app";
    /** Registers the "OcpcModule" Weex module. */
    public static final boolean INIT_OCPC = true;
    /** Baidu OCPC user action set id (placeholder, like the app key in WXApplication). */
    public static final long USER_ACTION_SET_ID = 0L;
}
