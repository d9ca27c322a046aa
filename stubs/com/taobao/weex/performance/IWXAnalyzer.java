// Stand-in for the Weex SDK's IWXAnalyzer (WXSDKManager.addWXAnalyzer); nothing calls its members.
package com.taobao.weex.performance;

public interface IWXAnalyzer {
}
