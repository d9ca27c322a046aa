package org.apache.weex.commons.util;

import android.content.Context;

/**
 * Keeps the resource package's key and the application context for the zip service.
 */
public class ZipFileUtils {

    private static String zipKey;
    private static Context appContext;

    public static void initZipUtils(String key, Context context) {
        zipKey = key;
        appContext = context.getApplicationContext();
    }
}
