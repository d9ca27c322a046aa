// Stand-in for the Weex SDK's IWXConfigAdapter (WXSDKManager.setWxConfigAdapter); nothing calls its members.
package com.taobao.weex.adapter;

public interface IWXConfigAdapter {
}
