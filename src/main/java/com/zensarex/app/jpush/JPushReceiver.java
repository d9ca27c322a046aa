/*
 * Turns JPush notification broadcasts into a "notification" global event on the last Weex instance
 * in AppData.pushList, carrying the flattened extras JSON plus a "clicked" flag. A notification
 * received while the app is in front is sent at once with clicked false and removed from the tray.
 * An opened notification is sent with clicked true: immediately if the app is in front, otherwise
 * after fronting the app's task or launching IndexActivity. Registration IDs are only logged and
 * custom messages are ignored.
 */
package com.zensarex.app.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zensarex.app.IndexActivity;
import com.zensarex.app.WXApplication;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    private Map<String,Object> strMap = new HashMap<>();
    private String pushMessage;
    private boolean isOpenApp = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Stored per broadcast; the delayed runnables below read this field when they run.
        pushMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = JPushInterface.getRegistrationID(context);
            Log.d(TAG, "JPushReceiver ACTION_REGISTRATION_ID: " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // 自定义消息不处理
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            if(isAppForeground()) {
                sendMessage(pushMessage,false);
                JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if(!isAppForeground()){
                // 如果手机后台 重新 置顶
                setAppForeground(context);
            }else{
                sendMessage(pushMessage,true);
            }
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
    private void sendMessage(String msg,boolean clicked){
        // An empty list means the push is dropped; otherwise only the last-added instance receives
        // it.
        if(AppData.pushList.size()>0) {
            WXSDKInstance instance = AppData.pushList.get(AppData.pushList.size() - 1);
            if(instance != null) {
                parseMessageData(msg);
                strMap.put("clicked",clicked);
                instance.fireGlobalEventCallback("notification", strMap);
            }
        }
    }
    private void setAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and fronts the first one whose top activity belongs to this
        // package; the event follows 500 ms later.
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : taskList) {
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                manager.moveTaskToFront(info.id, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(pushMessage,true);
                        isOpenApp = false;
                    }
                }, 500);
                isOpenApp = true;
                break;
            }
        }
        // No matching task was found, so the app is launched instead.
        if(!isOpenApp) {
            startApp(context);
        }
    }
    private void startApp(Context context) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Waits 8000 ms, much longer than the 500 ms used for an existing task, then sends the
        // clicked event to whichever instance is last in AppData.pushList at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(pushMessage,true);
                isOpenApp = false;
            }
        }, 8000);
    }
    /**
     * Rebuilds strMap from the top-level keys of msg, converting each value with getString, e.g.
     * {"type":"order","id":7} gives type="order", id="7"; if parsing throws, the exception is
     * swallowed and strMap keeps only what was added before the failure.
     */
    private void parseMessageData(String msg){
        try{
            if(!strMap.isEmpty()){
                strMap.clear();
            }
            JSONObject obj = new JSONObject(msg);
            Iterator<String> keys = obj.keys();
            String key = "",value = "";
            while (keys.hasNext()) {
                key = keys.next();
                value = obj.getString(key);
                strMap.put(key,value);
            }
        }catch (Exception e){

        }
    }
    public boolean isAppForeground() {
        return WXApplication.getInstance().appInForeground;
    }
}
