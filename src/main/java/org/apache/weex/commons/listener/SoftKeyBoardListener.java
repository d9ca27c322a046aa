/*
 * Watches the decor view's layouts and compares the visible window height with the last accepted
 * height. The first layout only records a base height. After that, a drop of more than
 * MIN_KEYBOARD_HEIGHT reports keyBoardShow and a rise of more than it reports keyBoardHide, each
 * with the size of the change.
 */
package org.apache.weex.commons.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing or hiding from changes of the window's visible height.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** Height changes smaller than this (px) are not a keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private int visibleHeight;

    private SoftKeyBoardListener(final View rootView, final OnSoftKeyBoardChangeListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                if (visibleHeight == 0) {
                    visibleHeight = height;
                    return;
                }
                // Example: heights 2000 then 1200 give diff 800, so keyBoardShow(800) fires and
                // 1200 becomes the base; a later 2000 gives keyBoardHide(800). A change of 150
                // leaves the base as it was.
                int diff = visibleHeight - height;
                if (diff > MIN_KEYBOARD_HEIGHT) {
                    visibleHeight = height;
                    listener.keyBoardShow(diff);
                } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                    visibleHeight = height;
                    listener.keyBoardHide(-diff);
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity.getWindow().getDecorView(), listener);
    }
}
