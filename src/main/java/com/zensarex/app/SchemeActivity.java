/*
 * Receives ACTION_VIEW launches and passes their payload on to the running Weex pages.
 * handleIntent chooses between a push-click path and a web-link path. Each path first checks
 * whether AppData.pushList holds any Weex instance. If the list is empty, it starts IndexActivity
 * and finishes. Web links pass type and data as extras; pushes replay a notification-opened call
 * on JPushReceiver 8 seconds later. Otherwise it posts a Handler task that fires a global event on
 * the last instance in the list: "callApp" with dataMap, or "notification" with strMap.
 */
package com.zensarex.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.zensarex.app.jpush.JPushReceiver;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXSoInstallMgrSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 此Activity 目前的实现只是：通过Scheme协议启动app，并传入type和data参数（传入方式为?type=aaa&data=bbb），
 * 如果app的初始化还未完成则会优先初始化app，并将参数传递给IndexActivity，
 * app初始化完成后会在最后一个weex页面上触发名为"callApp"的全局事件，该事件会传递type和data参数。
 */

public class SchemeActivity extends AppCompatActivity {

    /**
     * Payload of the "callApp" event; it holds "type" and "data" only when the link's query values
     * are non-empty, so a link with neither fires the event with an empty map.
     */
    private Map<String, Object> dataMap = new HashMap<>();
    /**
     * Key of the push message's custom JSON payload, and also the substring that makes
     * handleIntent treat a URI as a push message.
     */
    private final String JPUSH_KEY_EXTRAS = "n_extras";
    /**
     * Both this key and msg_id must be present before the open is reported to JPush; the value is
     * read as a byte.
     */
    private final String JPUSH_KEY_TYPE = "rom_type";
    private final String JPUSH_KEY_ID = "msg_id";
    private final String WEB_KEY_TYPE = "type";
    private final String WEB_KEY_DATA = "data";

    /**
     * Keys copied from the push payload into strMap by parseMessageData.
     */
    private final String TYPE = "type";
    private final String TITLE = "title";
    private final String CONTENT = "content";
    private final String DATA = "data";
    private final String ARTICLETITLE = "articleTitle";

    /**
     * Payload of the "notification" event; parseMessageData empties and refills it for each
     * message, and a "clicked" flag is added afterwards.
     */
    private Map<String, Object> strMap = new HashMap<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        // CPU不支持weex时不处理
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            // Returning here leaves the activity showing its layout with the intent unhandled.
            return;
        }
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // A launch with any other action only shows the layout.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            //JPush
            Bundle extras = getIntent().getExtras();
            // A push click carries its message in the "JMessageExtra" extra (JPush's channel) or in a
            // URI that contains "n_extras" (a vendor's channel); any other link is a web link, even
            // with extras (browsers add their own).
            if ((extras != null && extras.containsKey("JMessageExtra"))
                    || (uri != null && uri.toString().contains(JPUSH_KEY_EXTRAS))) {
                handleJpushIntent(uri, extras);
            } else {
                //Web
                handleWebOpenIntent(uri);
            }
        }
    }

    /**
     * 处理极光的点击事件
     * @param uri scheme的URI
     * @param extras scheme中的附加参数
     */
    private void handleJpushIntent(Uri uri, Bundle extras){
        // The URI string takes priority when present, so the "JMessageExtra" extra is read only
        // for launches that carry no data URI.
        String value = null;
        //厂商通道的消息数据在URI中
        if (uri != null) {
            value = uri.toString();
        }
        if (value == null && extras != null) {
            //极光通道的消息数据在附加参数中
            value = extras.getString("JMessageExtra");
        }
        if (value == null) {
            return;
        }
        // The text must parse as a JSON object. Starting the event and reporting the open are
        // independent, so a message with msg_id and rom_type but no n_extras is reported without
        // firing any event.
        JSONObject obj = JSONObject.parseObject(value);
        if (obj == null) {
            return;
        }
        String n_extras = null;
        if (obj.containsKey(JPUSH_KEY_EXTRAS)) {
            n_extras = obj.getString(JPUSH_KEY_EXTRAS);
            startJPushIntent(n_extras);
        }
        if (obj.containsKey(JPUSH_KEY_ID) && obj.containsKey(JPUSH_KEY_TYPE)) {
            //上报通知打开事件至极光服务器
            JPushInterface.reportNotificationOpened(this, obj.getString(JPUSH_KEY_ID), obj.getByte(JPUSH_KEY_TYPE));
        }
    }

    /**
     * 处理网页中的scheme事件，数据放到dataMap中，传递给weex
     * @param uri scheme中的URI
     */
    private void handleWebOpenIntent(Uri uri) {
        // getQueryParameter decodes the value and returns null for an absent key; for example,
        // ?type=news&data=42 gives "news" and "42".
        String type = uri.getQueryParameter(WEB_KEY_TYPE);
        String data = uri.getQueryParameter(WEB_KEY_DATA);

        // An empty pushList means no Weex page has been rendered yet, so the values go to
        // IndexActivity as extras instead of being sent as an event.
        if (AppData.pushList.size() <= 0) {
            //app还未初始化,先初始化
            Intent starter = new Intent(this, IndexActivity.class);
            starter.putExtra(WEB_KEY_DATA, data);
            starter.putExtra(WEB_KEY_TYPE, type);
            startActivity(starter);
            finish();
        } else {
            if (!TextUtils.isEmpty(type)) {
                dataMap.put(WEB_KEY_TYPE, type);
            }
            if (!TextUtils.isEmpty(data)) {
                dataMap.put(WEB_KEY_DATA, data);
            }
            handleEvent();
        }
    }

    /**
     * 处理极光的消息，数据放到strMap中，传递给weex
     * @param data scheme中的附加参数
     */
    private void startJPushIntent(final String data) {
        // Unlike the web path, IndexActivity gets no extras here; the payload reaches the app
        // later through the replayed receiver call.
        if (AppData.pushList.size() <= 0) {
            //app还未初始化,先初始化
            Intent starter = new Intent(getApplicationContext(), IndexActivity.class);
            startActivity(starter);
            //延迟模拟极光通知点击广播，等待app初始化完成
            sendReceiverEvent(8000, data, getApplicationContext());
            // finish is requested at once; the posted task still runs on the main looper and uses
            // the application context, which outlives this activity.
            finish();
        } else {
            finish();
            // A 0 ms post defers the event until after the current call returns, after finish has
            // already been requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the most recently added instance, the same choice handleEvent makes.
                    WXSDKInstance mInstance = AppData.pushList.get(AppData.pushList.size() - 1);
                    if (null == mInstance)
                        return;
                    parseMessageData(data);
                    // Added after parsing, so parseMessageData's clearing of strMap cannot remove
                    // it.
                    strMap.put("clicked", true);
                    mInstance.fireGlobalEventCallback("notification", strMap);
                }
            }, 0);
        }
    }

    /**
     * 模拟广播的触发
     * @param ms 时间
     * @param data 数据
     * @param context 当前上下文
     */
    private void sendReceiverEvent(long ms, final String data, final Context context) {
        // Builds the intent a notification-opened broadcast would carry, with the payload under
        // JPushInterface.EXTRA_EXTRA. It then calls JPushReceiver.onReceive directly instead of
        // sending a broadcast, so no other receiver sees it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JPushReceiver mReceiver = new JPushReceiver();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(JPushInterface.EXTRA_EXTRA, data);
                intent.putExtras(bundle);
                intent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
                mReceiver.onReceive(context, intent);
            }
        }, ms);
    }

    private void handleEvent() {
        //在Weex startActivity后发送GlobalEvent事件给Weex
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //这里使用的AppData.pushList中的最后一个WXSDKInstance去触发事件
                WXSDKInstance mInstance = AppData.pushList.get(AppData.pushList.size() - 1);
                if (null != mInstance)
                    mInstance.fireGlobalEventCallback("callApp", dataMap);
                finish();
            }
        }, 500);
    }

    private void parseMessageData(String data) {
        try {
            // Clearing first keeps keys from an earlier message from carrying over into this one.
            if (!strMap.isEmpty()) {
                strMap.clear();
            }
            // Parses with org.json rather than fastjson; a malformed payload throws into the empty
            // catch and leaves strMap empty or partly filled.
            org.json.JSONObject obj = new org.json.JSONObject(data);
            // isNull is true for a missing key and for a JSON null, so only present values are
            // copied; the five keys are handled the same way.
            if (!obj.isNull(TITLE)) {
                String strTitle = obj.getString(TITLE);
                if (strTitle != null) {
                    strMap.put(TITLE, strTitle);
                }
            }
            if (!obj.isNull(CONTENT)) {
                String strContent = obj.getString(CONTENT);
                if (strContent != null) {
                    strMap.put(CONTENT, strContent);
                }
            }
            if (!obj.isNull(DATA)) {
                String strData = obj.getString(DATA);
                if (strData != null) {
                    strMap.put(DATA, strData);
                }
            }
            if (!obj.isNull(TYPE)) {
                String strType = obj.getString(TYPE);
                if (strType != null) {
                    strMap.put(TYPE, strType);
                }
            }
            if (!obj.isNull(ARTICLETITLE)) {
                String articleTitle = obj.getString(ARTICLETITLE);
                if (articleTitle != null) {
                    strMap.put(ARTICLETITLE, articleTitle);
                }
            }
        } catch (Exception e) {
        }
    }
}
