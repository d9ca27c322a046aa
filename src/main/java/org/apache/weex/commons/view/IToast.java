/*
 * Shows a message as a system Toast with the long duration in one call.
 */
package org.apache.weex.commons.view;

import android.content.Context;
import android.widget.Toast;

public class IToast {

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
