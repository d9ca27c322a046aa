package com.zensarex.app;

import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as Android does (the application is made by the host from the manifest): the
 * device's keystore, the manifest's content providers, then the launcher activity, whose page is the
 * newest in AppData.pushList.
 */
public final class Launch {

    private Launch() {
    }

    public static ActivityController<IndexActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
    }

    public static ActivityController<IndexActivity> start(Intent intent) {
        // The device's keystore, which the framework installs on a device.
        Security.addProvider(new AndroidKeyStoreProvider());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zensarex.app.androidx-startup");
        return Robolectric.buildActivity(IndexActivity.class, intent).setup();
    }

    public static WXSDKInstance page() {
        return AppData.pushList.get(AppData.pushList.size() - 1);
    }

    /** What the page gets: one entry per event, "type" (and "ref" for a component's) plus its params. */
    public static List<Map<String, Object>> events(WXSDKInstance page) {
        List<Map<String, Object>> events = new ArrayList<>();
        page.addPageEventListener((ref, type, params) -> {
            Map<String, Object> event = params == null ? new HashMap<>() : new HashMap<>(params);
            event.put("type", type);
            event.put("ref", ref);
            events.add(event);
        });
        return events;
    }

    /** A page callback that keeps every answer. */
    public static class Answers implements JSCallback {
        public final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        public Object last() {
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }
}
