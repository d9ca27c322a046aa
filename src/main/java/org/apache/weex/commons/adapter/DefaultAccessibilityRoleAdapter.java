package org.apache.weex.commons.adapter;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;

// Registered in WXApplication; the first commit calls none of its members.
public class DefaultAccessibilityRoleAdapter implements IWXAccessibilityRoleAdapter {
}
