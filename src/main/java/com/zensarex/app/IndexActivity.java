/*
 * Hosts the Weex page "index" in one activity. onCreate builds a WXSDKInstance, lists it in
 * AppData.pushList, renders the page, and then starts listening for the package's BACKGROUND local
 * broadcast. Through its render listener callbacks, the activity puts the rendered view on screen
 * and passes selected intent extras to the page once rendering succeeds. Every lifecycle,
 * activity-result and permission callback goes to the same instance after the superclass call, and
 * onDestroy drops the receiver and the list entry before destroying it.
 */
package com.zensarex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.AppData;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

import org.apache.weex.commons.WXBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：渲染weex页面，页面存活期间其实例保存在AppData.pushList中。
 */
public class IndexActivity extends WXBaseActivity implements IWXRenderListener {

    /**
     * Set in onCreate and read by every later callback, including onReceive, which is why the
     * receiver is registered only after this field is set.
     */
    private WXSDKInstance mInstance;

    // WXBaseApplication broadcasts each foreground / background change; the page hears it as "appInForeground".
    private final BroadcastReceiver mForegroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Map<String, Object> params = new HashMap<>();
            params.put("appInForeground", intent.getBooleanExtra("appInForeground", false));
            // A broadcast without an appInForeground extra reads as false, so the page hears it as
            // going to the background.
            mInstance.fireGlobalEventCallback("appInForeground", params);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        AppData.pushList.add(mInstance);
        mInstance.onActivityCreate();
        // onViewCreated and onRenderSuccess arrive through the listener registered above, so that
        // registration has to come before this call.
        mInstance.render("index", "", null, null);
        LocalBroadcastManager.getInstance(this).registerReceiver(mForegroundReceiver,
                new IntentFilter(getPackageName() + ".BACKGROUND"));
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // SchemeActivity hands its type and data on here when it had to start the app first;
        // a tapped shortcut (ShortcutModule) hands on its id.
        Map<String, Object> params = new HashMap<>();
        // Only non-empty extras go in. An intent with type "share" and nothing else gives
        // {type=share}, and one with none of the three gives an empty map and no event.
        for (String key : new String[]{"type", "data", "shortcut"}) {
            String value = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }
        if (!params.isEmpty()) {
            instance.fireGlobalEventCallback("callApp", params);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before destroying the instance keeps any late broadcast from reaching it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mForegroundReceiver);
        AppData.pushList.remove(mInstance);
        mInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
