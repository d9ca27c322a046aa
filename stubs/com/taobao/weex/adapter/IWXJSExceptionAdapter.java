// Stand-in for the Weex SDK's IWXJSExceptionAdapter (InitConfig.Builder.setJSExceptionAdapter); nothing calls its members.
package com.taobao.weex.adapter;

public interface IWXJSExceptionAdapter {
}
