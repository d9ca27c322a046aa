// Stand-in for the Weex SDK's WXSoInstallMgrSdk: no native engine here, so every CPU is supported.
package com.taobao.weex.utils;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        return true;
    }
}
