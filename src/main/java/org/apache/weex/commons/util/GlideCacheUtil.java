/*
 * Clears Glide's disk and memory image caches from any thread through one shared instance, always
 * using the application context's Glide.
 */
package org.apache.weex.commons.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * 清除图片磁盘缓存（后台线程）和内存缓存（主线程）
     */
    public void clearAllCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        new Thread(glide::clearDiskCache).start();
        // The looper comparison tells whether the caller is on the main thread. There clearMemory
        // runs in place; from any other thread it is posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(glide::clearMemory);
        }
    }
}
