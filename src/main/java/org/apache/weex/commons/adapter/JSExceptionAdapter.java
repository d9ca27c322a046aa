package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;

// Registered in WXApplication; the first commit calls none of its members.
public class JSExceptionAdapter implements IWXJSExceptionAdapter {
}
