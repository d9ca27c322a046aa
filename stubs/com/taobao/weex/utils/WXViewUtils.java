// Stand-in for the Weex SDK's WXViewUtils: web px (750 wide) <-> device px.
package com.taobao.weex.utils;

import android.content.res.Resources;

import com.taobao.weex.WXSDKEngine;

public class WXViewUtils {

    public static int getScreenWidth() {
        Resources res = WXSDKEngine.getApplication() != null
                ? WXSDKEngine.getApplication().getResources() : Resources.getSystem();
        return res.getDisplayMetrics().widthPixels;
    }

    /** Device px to web px: px * 750 / screen width. */
    public static float getWebPxByWidth(float pxValue) {
        return pxValue * 750 / getScreenWidth();
    }

    /** Web px on a viewport of the given width to device px: value * screen width / viewport. */
    public static float getRealPxByWidth(float value, int viewport) {
        return value * getScreenWidth() / viewport;
    }
}
