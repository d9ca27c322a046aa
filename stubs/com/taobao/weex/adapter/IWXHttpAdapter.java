// Stand-in for the Weex SDK's IWXHttpAdapter (InitConfig.Builder.setHttpAdapter); nothing calls its members.
package com.taobao.weex.adapter;

public interface IWXHttpAdapter {
}
