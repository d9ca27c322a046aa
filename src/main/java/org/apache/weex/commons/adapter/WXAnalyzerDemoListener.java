package org.apache.weex.commons.adapter;

import com.taobao.weex.performance.IWXAnalyzer;

// Registered in WXApplication; the first commit calls none of its members.
public class WXAnalyzerDemoListener implements IWXAnalyzer {
}
