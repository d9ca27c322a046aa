/*
 * Application subclass that, in onCreate, subscribes to process lifecycle events, saves itself in
 * a static field, registers Weex modules and one component under string names, and clears the
 * Glide image cache. When the process starts or stops, it records the state in appInForeground and
 * sends a local broadcast carrying the same flag.
 */
package org.apache.weex.commons;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import org.apache.weex.commons.component.PopularVideo;
import org.apache.weex.commons.module.InetDetectModule;
import org.apache.weex.commons.module.ShortcutModule;
import org.apache.weex.commons.module.biometric.AESModule;
import org.apache.weex.commons.module.biometric.RSAModule;
import org.apache.weex.commons.util.GlideCacheUtil;

/**
 * 全局Application
 *
 */
public class WXBaseApplication extends Application implements LifecycleEventObserver {

    /**
     * Written only in onStateChanged, so it stays false until the first ON_START arrives.
     */
    public boolean appInForeground;
    private static WXBaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        instance = this;
        register();
        //清除图片缓存
        GlideCacheUtil.getInstance().clearAllCache(this);
     }

    /**
     * All registrations share one try block, so a WXException from any call skips the ones after
     * it, and the exception is only printed.
     */
    private void register() {

        try {
            WXSDKEngine.registerModule("ShortcutModule", ShortcutModule.class);
            WXSDKEngine.registerModule("RSAModule", RSAModule.class);
            WXSDKEngine.registerModule("AESModule", AESModule.class);
            WXSDKEngine.registerModule("inetDetect", InetDetectModule.class);
            WXSDKEngine.registerComponent("popularPlayer", PopularVideo.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the object saved in onCreate; the null branch builds one with the constructor, and
     * onCreate does not run for that object.
     */
    public static synchronized WXBaseApplication getInstance() {
        if (instance == null) {
            instance = new WXBaseApplication();
        }
        return instance;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START:
            case ON_STOP: {
                appInForeground = event == Lifecycle.Event.ON_START;
                // The action is the package name plus .BACKGROUND, e.g.
                // com.example.app.BACKGROUND, and is the same for both events; receivers tell them
                // apart by the appInForeground extra.
                Intent intent = new Intent(getApplicationContext().getPackageName() + ".BACKGROUND");
                intent.putExtra("appInForeground", appInForeground);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            }
            default:
        }
    }
}
