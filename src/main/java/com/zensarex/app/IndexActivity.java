package com.zensarex.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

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

    private WXSDKInstance mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        AppData.pushList.add(mInstance);
        mInstance.onActivityCreate();
        mInstance.render("index", "", null, null);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // SchemeActivity hands its type and data on here when it had to start the app first.
        Map<String, Object> params = new HashMap<>();
        for (String key : new String[]{"type", "data"}) {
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
