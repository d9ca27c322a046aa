/*
 * Weex module that fetches device IDs through OaidHelper and hands them to the JS caller.
 * getDeviceIds stores the callback and starts the lookup with the application context; OaidHelper
 * reports back through onIdsValid, which passes the map on unchanged.
 */
package com.zensarex.app.module;

import com.zensarex.app.OaidHelper;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance answers its own latest getDeviceIds caller.
 */
public class OaidModule extends WXModule implements OaidHelper.AppIdsUpdater {
    private HashMap mOaidMap = new HashMap();
    private OaidHelper oaidHelper = new OaidHelper(this);
    private JSCallback callback;
    public String getSdkVersion() {
        // Version code converted to a string.
        return MdidSdkHelper.SDK_VERSION_CODE+"";
    }
    @JSMethod(uiThread = false)
    public void getDeviceIds(JSCallback jsCallback){
        callback = jsCallback;
        this.oaidHelper.getDeviceIds(this.mWXSDKInstance.getContext().getApplicationContext());
    }
    @Override
    public void onIdsValid(Map map) {
        if(callback != null){
            callback.invoke(map);
        }
    }
}
