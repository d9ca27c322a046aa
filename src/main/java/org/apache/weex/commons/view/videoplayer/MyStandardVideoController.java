/*
 * Keeps the standard controller's behaviour and adds one optional Callback: tap confirmations are
 * reported before the parent handles them, and progress updates after it.
 */
package org.apache.weex.commons.view.videoplayer;

import android.content.Context;
import android.view.MotionEvent;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * Reports single taps and playback progress to a Callback.
 */
public class MyStandardVideoController extends StandardVideoController {

    public interface Callback {
        void onSingleClick();

        /** position in ms, about once a second while playing. */
        void positionChangedCallBack(int currentPosition);
    }

    private Callback callback;

    public MyStandardVideoController(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (callback != null) {
            callback.onSingleClick();
        }
        // The parent's result is still returned, so reporting the tap does not change how the
        // gesture is handled.
        return super.onSingleTapConfirmed(e);
    }

    @Override
    protected void setProgress(int duration, int position) {
        super.setProgress(duration, position);
        // Until setCallback runs, progress is simply not reported.
        if (callback != null) {
            callback.positionChangedCallBack(position);
        }
    }
}
