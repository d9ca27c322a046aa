/*
 * Adds nothing to JCommonService; the inherited JPush service behaviour runs unchanged.
 */
package com.zensarex.app.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
