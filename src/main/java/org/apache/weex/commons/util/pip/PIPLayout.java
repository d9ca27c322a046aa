package org.apache.weex.commons.util.pip;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view of the floating video window.
 */
public class PIPLayout extends FrameLayout {

    public PIPLayout(Context context) {
        super(context);
    }
}
