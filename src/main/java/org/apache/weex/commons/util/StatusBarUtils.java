/*
 * Looks up the status bar height by its resource name.
 */
package org.apache.weex.commons.util;

import android.content.Context;

public class StatusBarUtils {

    /**
     * 状态栏高度（px），取系统 dimen status_bar_height，没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 for an unknown name, hence the resId > 0 test.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
