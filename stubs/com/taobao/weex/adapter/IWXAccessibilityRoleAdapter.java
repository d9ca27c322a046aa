// Stand-in for the Weex SDK's IWXAccessibilityRoleAdapter (WXSDKManager.setAccessibilityRoleAdapter); nothing calls its members.
package com.taobao.weex.adapter;

public interface IWXAccessibilityRoleAdapter {
}
