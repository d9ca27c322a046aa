package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IWXConfigAdapter;

// Registered in WXApplication; the first commit calls none of its members.
public class DefaultConfigAdapter implements IWXConfigAdapter {
}
