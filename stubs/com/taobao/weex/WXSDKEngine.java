// Stand-in for the Weex SDK's WXSDKEngine: name -> module/component class registry, the application and its InitConfig.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, String> sCustomOptions = new HashMap<>();
    private static Application sApplication;
    private static InitConfig sInitConfig;

    /**
     * This only stores the two. Real Weex also starts its JS framework and bridge here.
     */
    public static void initialize(Application application, InitConfig config) {
        sApplication = application;
        sInitConfig = config;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static Map<String, String> getCustomOptions() {
        return sCustomOptions;
    }

    /**
     * Registering here only fills the map. Real Weex also makes the module known to page scripts
     * through the bridge.
     */
    public static void registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        if (TextUtils.isEmpty(name) || clazz == null) {
            throw new WXException("Invalid module: " + name);
        }
        sModules.put(name, clazz);
    }

    public static void registerComponent(String tag, Class<? extends WXComponent> clazz) throws WXException {
        if (TextUtils.isEmpty(tag) || clazz == null) {
            throw new WXException("Invalid component: " + tag);
        }
        sComponents.put(tag, clazz);
    }

    public static Class<?> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static Class<?> getComponentClass(String tag) {
        return sComponents.get(tag);
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return sModules;
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return sComponents;
    }
}
