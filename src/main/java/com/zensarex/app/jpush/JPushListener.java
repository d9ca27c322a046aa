/*
 * Callback contract through which MessageReceiver forwards JPush operation results; JPushModule's
 * PushListener implements it to answer pending JS callbacks.
 */
package com.zensarex.app.jpush;

import cn.jpush.android.api.JPushMessage;

public interface JPushListener {
    void onMobileNumber(JPushMessage mobileNumberCallBean);
    void onCheckTag(JPushMessage tagAliasCallBean);
    void onAlias(JPushMessage tagAliasCallBean);
    void onTag(JPushMessage tagAliasCallBean);
    void onNotificationSettingsCheck(boolean isOn,int source);
}
