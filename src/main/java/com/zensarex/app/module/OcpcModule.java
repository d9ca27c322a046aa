/*
 * Starts Baidu OCPC tracking with four reflective calls in a fixed order: enableClip and
 * setPrintLog get false, init gets the context, action set id and app key, and setActivateInterval
 * runs last with 30; any failed call is only logged.
 */
package com.zensarex.app.module;

import android.content.Context;

import com.zensarex.app.BaiduActionSingleton;
import com.zensarex.app.BuildConfig;
import com.taobao.weex.common.WXModule;

/** Baidu OCPC conversion tracking; the SDK is called through BaiduActionSingleton. */
public class OcpcModule extends WXModule {
    public static void initBaiduOCPC(Context context) {
        BaiduActionSingleton.getSingleton().invokeClassMethod("enableClip", false);
        BaiduActionSingleton.getSingleton().invokeClassMethod("setPrintLog", false);
        BaiduActionSingleton.getSingleton().invokeClassMethod("init", context, BuildConfig.USER_ACTION_SET_ID, "BAIDU_APP_KEY_PLACEHOLDER");
        BaiduActionSingleton.getSingleton().invokeClassMethod("setActivateInterval", context, 30);
    }
}
