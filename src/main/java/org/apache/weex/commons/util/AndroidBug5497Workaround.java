package org.apache.weex.commons.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resizes the content's child to the visible window frame, so the page shrinks when the soft
 * keyboard shows in a full-screen window (Android issue 5497).
 */
public class AndroidBug5497Workaround {

    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        this.child = child;
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.height();
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = usableHeightNow;
            child.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
