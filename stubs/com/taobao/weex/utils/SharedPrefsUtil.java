// Stand-in for the Weex SDK's SharedPrefsUtil (the app maker's addition): values kept in the application's SharedPreferences.
package com.taobao.weex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.WXSDKEngine;

public class SharedPrefsUtil {
    private static final String NAME = "weex_shared_prefs";

    private static SharedPreferences prefs() {
        return WXSDKEngine.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
