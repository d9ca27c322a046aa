// Stand-in for the Weex SDK's IWebSocketAdapterFactory (InitConfig.Builder.setWebSocketAdapterFactory); nothing calls its members.
package com.taobao.weex.adapter;

public interface IWebSocketAdapterFactory {
}
