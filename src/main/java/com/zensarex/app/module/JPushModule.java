/*
 * Weex JS module exposing JPush registration, tag, alias and notification controls. Most methods
 * first check the privacyReady preference that FirebaseModule.initSDK sets, and return without
 * touching the SDK or the callback when it is false; registerToken, unRegisterToken, turnOnPush,
 * turnOffPush, enableAutoWakeup and enableSmartPush skip that check. Asynchronous tag, alias,
 * mobile-number and settings calls store the JS callback in one field, register PushListener with
 * MessageReceiver and send the SDK request; the result returns through MessageReceiver to
 * PushListener, which answers and clears the callback. Vendor-channel calls answer with a {code,
 * success} map through invokeAndKeepAlive.
 */
package com.zensarex.app.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.zensarex.app.jpush.JPushListener;
import com.zensarex.app.jpush.MessageReceiver;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.SharedPrefsUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushModule extends WXModule {
    /**
     * One pending callback is shared by all asynchronous requests; a second request made before
     * the first result arrives overwrites it, so that result goes to the newer caller.
     */
    private JSCallback callback;
    /**
     * Sent with getAllTags, getAlias, setTags, deleteTags and addTags and echoed back in their
     * results; setAlias, deleteAlias, cleanTags and setMobileNumber pass their own parameter
     * instead.
     */
    private int sequence = 0;
    private PushListener pushListener;
    /**
     * Request code passed to requestPermissions for the notification permission.
     */
    private static int PERMISSION_NOTIFICATION = 1;

    /**
     * Reads the preference with false as default, so every gated method is a no-op until
     * FirebaseModule.initSDK has stored true.
     */
    private boolean isPrivacyReady() {
        return SharedPrefsUtil.getValue("privacyReady",false);
    }

    /**
     * MessageReceiver holds the listener statically, so whichever module instance called this last
     * receives all results; each module creates its PushListener only once.
     */
    public void setListener() {
        if(pushListener == null){
            pushListener = new PushListener();
        }
        MessageReceiver.setJPushListener(pushListener);
    }
    /**
     * Requires the instance context to be an AppCompatActivity. On the UI thread it asks for
     * POST_NOTIFICATIONS only on Android 13 (TIRAMISU) and later, and only while the permission is
     * not yet granted.
     */
    private void requestPermission() {
        AppCompatActivity context = (AppCompatActivity)this.mWXSDKInstance.getContext();
        context.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return;
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_NOTIFICATION);
            }
        });
    }

    /**
     * 初始化厂商通道
     */
    public static void initSDK(Context context, JSCallback initCallback){
        // Uses the application context; a given callback receives e.g. {code:0, success:true}, or
        // success false for any nonzero return code, and invokeAndKeepAlive keeps it usable for
        // later calls.
        JPushUPSManager.registerToken(context.getApplicationContext(), "YOUR_JPUSH_APP_KEY", null, "", new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                if (initCallback != null){
                    Map<String, Object> result = new HashMap<String, Object>();
                    int code = tokenResult.getReturnCode();
                    result.put("code",code);
                    result.put("success",code == 0);
                    initCallback.invokeAndKeepAlive(result);
                }
            }
        });
    }

    @JSMethod
    public void registerToken(JSCallback callback){
        // Collection consent is set before token registration starts, and the permission prompt
        // comes last; this method does not check privacyReady.
        JCollectionAuth.setAuth(this.mWXSDKInstance.getContext(), true);
        initSDK(this.mWXSDKInstance.getContext(), callback);
        requestPermission();
    }

    @JSMethod
    public void unRegisterToken(JSCallback unRegisterCallback){
        // Answers with the same {code, success} shape as initSDK.
        JPushUPSManager.unRegisterToken(this.mWXSDKInstance.getContext(), new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                if (unRegisterCallback != null){
                    Map<String, Object> result = new HashMap<String, Object>();
                    int code = tokenResult.getReturnCode();
                    result.put("code",code);
                    result.put("success",code == 0);
                    unRegisterCallback.invokeAndKeepAlive(result);
                }
            }
        });
    }

    @JSMethod
    public void  turnOffPush(JSCallback callback){
        JPushUPSManager.turnOffPush(this.mWXSDKInstance.getContext(), result->{
            if(callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                int code = result.getReturnCode();
                map.put("code", code);
                map.put("success", code == 0);
                callback.invokeAndKeepAlive(map);
            }
        });
    }

    @JSMethod
    public void turnOnPush(JSCallback callback){
        JPushUPSManager.turnOnPush(this.mWXSDKInstance.getContext(), result->{
            if (callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                int code = result.getReturnCode();
                map.put("code", code);
                map.put("success", code == 0);
                callback.invokeAndKeepAlive(map);
            }
        });
    }

    @JSMethod
    public void enableAutoWakeup(boolean isOn){
        JCollectionAuth.enableAutoWakeup(this.mWXSDKInstance.getContext(), isOn);
    }

    @JSMethod
    public void enableSmartPush(boolean isOn){
        JPushInterface.setSmartPushEnable(this.mWXSDKInstance.getContext(), isOn);
    }

    @JSMethod(uiThread = false)
    public String getJpushRegistrationID() {
        // Returns an empty string instead of an ID while privacy is not ready.
        if(!isPrivacyReady()) {
            return "";
        }
        // Runs off the UI thread and returns the ID straight to JS.
        return JPushInterface.getRegistrationID(this.mWXSDKInstance.getContext());
    }

    @JSMethod
    public void setSequence(int value){
        // Ignored while privacy is not ready, so the previous sequence (0 by default) stays in
        // use.
        if(!isPrivacyReady()) {
            return;
        }
        this.sequence = value;
    }

    @JSMethod
    public void getAllTags(JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        // The listener is registered before the request so the result can be routed; the callback
        // is stored right after the request is sent.
        this.setListener();
        JPushInterface.getAllTags(this.mWXSDKInstance.getContext(),this.sequence);
        this.callback = callback;
    }

    @JSMethod
    public void getAlias(JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        JPushInterface.getAlias(this.mWXSDKInstance.getContext(),this.sequence);
        this.callback = callback;
    }

    @JSMethod
    public void setTags(String[] tags,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.callback = callback;
        this.setListener();
        // Null or empty input still calls setTags, with an empty set; duplicate tags collapse in
        // the HashSet.
        if(tags != null && tags.length > 0){
            Set<String> tagList = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.setTags(this.mWXSDKInstance.getContext(),this.sequence,tagList);
        }else{
            Set<String> tagList = new HashSet<String>();
            JPushInterface.setTags(this.mWXSDKInstance.getContext(),this.sequence,tagList);
        }
    }

    @JSMethod
    public void setAlias(int sequence,String alias,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.callback = callback;
        this.setListener();
        JPushInterface.setAlias(this.mWXSDKInstance.getContext(),sequence,alias);
    }

    @JSMethod
    public void deleteTags(String[] tags, JSCallback callback) {
        if(!isPrivacyReady()) {
            return;
        }
        this.callback = callback;
        this.setListener();
        // With null or empty tags no deletion request is sent.
        if(tags != null && tags.length > 0){
            Set<String> tagList = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.deleteTags(this.mWXSDKInstance.getContext(),this.sequence,tagList);
        }
        // Answers right away with {code:0, tags:[]} without waiting for the SDK result, using
        // invoke rather than invokeAndKeepAlive.
        if(callback != null){
            Map<String, Object> result = new HashMap<String, Object>();
            String[] list = new String[0];
            result.put("code",0);
            result.put("tags",list);
            callback.invoke(result);
        }
    }

    @JSMethod
    public void deleteAlias(int sequence,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        this.callback = callback;
        // A sequence of -1 skips the SDK call, yet the callback still gets the same immediate
        // {code:0, tags:[]} answer.
        if(-1 != sequence){
            JPushInterface.deleteAlias(this.mWXSDKInstance.getContext(),sequence);
        }
        if(callback != null){
            Map<String, Object> result = new HashMap<String, Object>();
            String[] list = new String[0];
            result.put("code",0);
            result.put("tags",list);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void filterValidTags(String[] tags, JSCallback callback) {
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        // Answers synchronously with the SDK's filtered set; duplicates are removed first, e.g.
        // ["a","a","b"] is passed as {a, b}. Requires non-null tags and callback.
        callback.invoke(JPushInterface.filterValidTags(new HashSet<>(Arrays.asList(tags))));
    }

    @JSMethod
    public void addTags(String[] tags,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        this.callback = callback;
        // As in setTags, null or empty input still sends an addTags request with an empty set.
        if(tags != null && tags.length > 0){
            Set<String> tagList = new HashSet<String>(Arrays.asList(tags));
            JPushInterface.addTags(this.mWXSDKInstance.getContext(),this.sequence,tagList);
        }else{
            Set<String> tagList = new HashSet<String>();
            JPushInterface.addTags(this.mWXSDKInstance.getContext(),this.sequence,tagList);
        }
    }

    @JSMethod
    public void cleanTags(int sequence,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        this.callback = callback;
        JPushInterface.cleanTags(this.mWXSDKInstance.getContext(),sequence);
    }

    @JSMethod
    public void setMobileNumber(int sequence,String mobileNumber,JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        this.callback = callback;
        JPushInterface.setMobileNumber(this.mWXSDKInstance.getContext(),sequence,mobileNumber);
    }

    @JSMethod
    public void setPowerSaveMode(boolean value){
        if(!isPrivacyReady()) {
            return;
        }
        JPushInterface.setPowerSaveMode(this.mWXSDKInstance.getContext(),value);
    }

    @JSMethod
    public void stopCrashHandler(){
        if(!isPrivacyReady()) {
            return;
        }
        JPushInterface.stopCrashHandler(this.mWXSDKInstance.getContext());
    }

    @JSMethod
    public void initCrashHandler(){
        if(!isPrivacyReady()) {
            return;
        }
        JPushInterface.initCrashHandler(this.mWXSDKInstance.getContext());
    }
    @JSMethod
    public boolean getConnectionState(){
        if(!isPrivacyReady()) {
            // Returns false while privacy is not ready, whatever the real connection state.
            return false;
        }
        return JPushInterface.getConnectionState(this.mWXSDKInstance.getContext());
    }

    @JSMethod
    public void goToAppNotificationSettings(JSCallback callback){
        if(!isPrivacyReady()) {
            return;
        }
        this.setListener();
        // Stores the callback for PushListener.onNotificationSettingsCheck; this call itself
        // returns nothing.
        this.callback = callback;
        JPushInterface.goToAppNotificationSettings(this.mWXSDKInstance.getContext());
    }

    @JSMethod
    public int isNotificationEnabled(){
        if(!isPrivacyReady()) {
            // Returns 0 while privacy is not ready.
            return 0;
        }
        return JPushInterface.isNotificationEnabled(this.mWXSDKInstance.getContext());
    }

    @JSMethod
    public void setBadgeNumber(int count){
        if(!isPrivacyReady()) {
            return;
        }
        JPushInterface.setBadgeNumber(this.mWXSDKInstance.getContext(),count);
    }

    /**
     * Turns each SDK result into a map for the pending callback, invokes it once and clears it, so
     * results that arrive with no pending request are dropped. Keys differ by result type (phone,
     * tag, alias or tags), each alongside code and sequence.
     */
    class PushListener implements JPushListener{
        @Override
        public void onMobileNumber(JPushMessage bean) {
            if(JPushModule.this.callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", bean.getErrorCode());
                map.put("phone", bean.getMobileNumber());
                map.put("sequence",bean.getSequence());
                JPushModule.this.callback.invoke(map);
                // Cleared after one use so a later unrelated result cannot reach this caller.
                JPushModule.this.callback = null;
            }
        }

        @Override
        public void onCheckTag(JPushMessage bean) {
            if(JPushModule.this.callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", bean.getErrorCode());
                map.put("tag", bean.getCheckTag());
                map.put("sequence",bean.getSequence());
                JPushModule.this.callback.invoke(map);
                JPushModule.this.callback = null;
            }
        }

        @Override
        public void onAlias(JPushMessage bean) {
            if(JPushModule.this.callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", bean.getErrorCode());
                map.put("alias", bean.getAlias());
                map.put("sequence",bean.getSequence());
                JPushModule.this.callback.invoke(map);
                JPushModule.this.callback = null;
            }
        }

        @Override
        public void onTag(JPushMessage bean) {
            if(JPushModule.this.callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", bean.getErrorCode());
                map.put("tags", bean.getTags());
                map.put("sequence",bean.getSequence());
                JPushModule.this.callback.invoke(map);
                JPushModule.this.callback = null;
            }
        }

        @Override
        public void onNotificationSettingsCheck(boolean isOn, int source) {
            if(JPushModule.this.callback != null){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isOn", isOn);
                // isOn and status carry the same value, e.g. both true when notifications are on;
                // source is not passed on.
                map.put("status", isOn);
                JPushModule.this.callback.invoke(map);
                JPushModule.this.callback = null;
            }
        }
    }
}
