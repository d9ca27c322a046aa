package org.apache.weex.commons.module;

import com.taobao.weex.common.WXModule;

// Registered module; the first commit calls none of its members.
public class CookieModule extends WXModule {
}
