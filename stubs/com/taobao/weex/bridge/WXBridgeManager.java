// Stand-in for the Weex SDK's WXBridgeManager: keeps the global config string; there is no JS bridge.
package com.taobao.weex.bridge;

public class WXBridgeManager {
    private static String sGlobalConfig;

    public static void updateGlobalConfig(String config) {
        sGlobalConfig = config;
    }
}
