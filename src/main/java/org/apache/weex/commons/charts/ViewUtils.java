package org.apache.weex.commons.charts;

import android.content.Context;

public class ViewUtils {

    /**
     * Scales a dp value to device pixels, rounded.
     */
    public static int scalePx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
