package com.xy.splashscreen;

import com.taobao.weex.common.WXModule;

// Registered module; the first commit calls none of its members.
public class SplashScreenModule extends WXModule {
}
