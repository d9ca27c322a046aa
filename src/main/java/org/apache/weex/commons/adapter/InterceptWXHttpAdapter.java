package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IWXHttpAdapter;

// Registered in WXApplication; the first commit calls none of its members.
public class InterceptWXHttpAdapter implements IWXHttpAdapter {
}
