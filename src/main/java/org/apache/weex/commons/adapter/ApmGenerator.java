package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IApmGenerator;

// Registered in WXApplication; the first commit calls none of its members.
public class ApmGenerator implements IApmGenerator {
}
