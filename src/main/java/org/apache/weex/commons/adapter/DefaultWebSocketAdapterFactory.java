package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IWebSocketAdapterFactory;

// Registered in WXApplication; the first commit calls none of its members.
public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {
}
