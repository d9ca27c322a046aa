package com.zensarex.app;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls the Baidu OCPC conversion SDK's static methods by reflection, so the app builds and runs
 * without that SDK: when the class is absent each call is logged and skipped.
 */
public class BaiduActionSingleton {
    private static final String TAG = "BaiduAction";
    private static final String SDK_CLASS = "com.baidu.mobads.action.BaiduAction";
    private static BaiduActionSingleton singleton;

    public static synchronized BaiduActionSingleton getSingleton() {
        if (singleton == null) {
            singleton = new BaiduActionSingleton();
        }
        return singleton;
    }

    public void invokeClassMethod(String method, Object... args) {
        Class<?> sdk;
        try {
            sdk = Class.forName(SDK_CLASS);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Baidu OCPC SDK not present, skipped " + method);
            return;
        }
        for (Method m : sdk.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                // invoke unboxes and widens the arguments; a mismatch throws and the next overload is tried.
                m.invoke(null, args);
                return;
            } catch (IllegalArgumentException e) {
                // another overload
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.w(TAG, "call " + method + " failed", e);
                return;
            }
        }
        Log.w(TAG, "no method " + method + " for these arguments");
    }
}
