/*
 * Relays JPush operation results (tags, tag checks, alias, mobile number, notification-settings
 * checks) to one JPushListener. Each override first runs the superclass handler, then forwards to
 * the listener if one is set; results that arrive while it is null are dropped.
 */
package com.zensarex.app.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MessageReceiver extends JPushMessageReceiver {
    /**
     * Static, so it is shared by every receiver instance; each setJPushListener call replaces the
     * previous listener.
     */
    private static  JPushListener listener = null;
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if(listener != null) {
            listener.onTag(jPushMessage);
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        if(listener != null) {
            listener.onCheckTag(jPushMessage);
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if(listener != null) {
            listener.onAlias(jPushMessage);
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        if(listener != null) {
            listener.onMobileNumber(jPushMessage);
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        if(listener != null) {
            listener.onNotificationSettingsCheck(isOn,source);
        }
    }

    /**
     * Passing null stops forwarding.
     */
    public static void setJPushListener(JPushListener jpushListener){
        listener = jpushListener;
    }
}
