// Stand-in for the Weex SDK's IApmGenerator (InitConfig.Builder.setApmGenerater); nothing calls its members.
package com.taobao.weex.adapter;

public interface IApmGenerator {
}
