// Stand-in for the Weex SDK's WXAnalyzerDataTransfer: the performance-panel switch.
package com.taobao.weex.performance;

public class WXAnalyzerDataTransfer {
    public static boolean isOpenPerformance;
}
