// Stand-in for the Weex SDK's WXEnvironment: debug switches only.
package com.taobao.weex;

public class WXEnvironment {
    public static boolean sDebugServerConnectable;
    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl;
    private static boolean sApkDebugable;
    private static boolean sOpenDebugLog;

    /**
     * Both flags are only stored, with no getter, unlike Weex's isApkDebugable.
     */
    public static void setApkDebugable(boolean debugable) {
        sApkDebugable = debugable;
    }

    public static void setOpenDebugLog(boolean open) {
        sOpenDebugLog = open;
    }
}
