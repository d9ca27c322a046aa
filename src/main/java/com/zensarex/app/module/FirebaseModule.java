/*
 * Weex JS module that switches analytics on and off and logs events to Firebase Analytics and
 * UMeng. initSDK stores privacyReady true, which JPushModule checks before most calls, and starts
 * JPush and UMeng; unInitSDK stores false, shuts UMeng down and disables Firebase collection. The
 * Firebase instance is created lazily by getFirebaseInstance and then reused.
 */
package com.zensarex.app.module;

import cn.jpush.android.api.JPushInterface;

import com.zensarex.app.WXApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taobao.weex.AppData;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.util.AppUtils;

public class FirebaseModule extends WXModule {
    public FirebaseAnalytics mFirebaseAnalytics;
    @JSMethod(uiThread = false)
    public void initSDK(String key) {
        // Read by the UMeng init below and by getFirebaseInstance, so it must be set before either
        // runs.
        AppData.channelName = "cpc";
        SharedPrefsUtil.putValue("privacyReady",true);
        //初始化Sdk
        JPushInterface.init(WXApplication.getInstance());
        //初始化UM
        AppUtils.initUMeng(WXApplication.getInstance(),"YOUR_UMENG_APP_KEY",AppData.channelName);
    }
    @JSMethod(uiThread = false)
    public void unInitSDK(String key) {
        SharedPrefsUtil.putValue("privacyReady",false);
        AppUtils.unInitUMeng(WXApplication.getInstance());
        // On a module with no instance yet, this creates one and enables collection, which the
        // next lines turn off again.
        this.getFirebaseInstance();
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }
    @JSMethod(uiThread = false)
    public void logEventWithName(String name){
        this.getFirebaseInstance();
        // Null or empty names log nothing to either service.
        if (name != null && name.length()>0) {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent(name, null);
            }
            AppUtils.UMengEvent(this.mWXSDKInstance.getContext(),name,AppData.channelName);
        }
    }
    @JSMethod(uiThread = false)
    public void logUMEvent(String name,Map<String, String> map){
        AppUtils.UMengEvent(this.mWXSDKInstance.getContext(),name,(HashMap<String, String>) map);
    }
    @JSMethod(uiThread = false)
    public void setScreenName(String name){
        if (name != null && name.length() > 0) {

        }
    }
    @JSMethod(uiThread = false)
    public void setUserID(String userID) {
        this.getFirebaseInstance();
        if (mFirebaseAnalytics != null && userID != null && userID.length() > 0) {
            mFirebaseAnalytics.setUserId(userID);
        }
    }
    /**
     * Runs only while mFirebaseAnalytics is null, so once unInitSDK has disabled collection, later
     * calls do not re-enable it; needs an attached Weex instance for its context.
     */
    private void getFirebaseInstance() {
        if(mFirebaseAnalytics == null && this.mWXSDKInstance != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mWXSDKInstance.getContext());
            mFirebaseAnalytics.setUserProperty("channel", AppData.channelName);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }
    @JSMethod(uiThread = false)
    public void resetAnalyticsData(){
        // Does nothing until another method has created the instance, since it does not call
        // getFirebaseInstance.
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.resetAnalyticsData();
        }
    }
}
