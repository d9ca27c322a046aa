// Stand-in for the Weex SDK's EmotionData (the app maker's addition): emoji code -> drawable id.
package com.taobao.weex.utils;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;

public class EmotionData {

    /**
     * ":smile:" gives the id of the app drawable named "smile", or 0 when there is none.
     */
    public static int getImgByName(String code) {
        Application app = WXSDKEngine.getApplication();
        if (app == null || code == null) {
            return 0;
        }
        String name = code.replace(":", "");
        if (name.isEmpty()) {
            return 0;
        }
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
