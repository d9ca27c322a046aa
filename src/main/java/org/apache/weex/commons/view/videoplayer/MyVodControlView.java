package org.apache.weex.commons.view.videoplayer;

import android.content.Context;
import android.view.View;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videocontroller.component.VodControlView;

/**
 * VodControlView whose full-screen button reports to a listener and switches to DKPlayer's full
 * screen only when asked to.
 */
public class MyVodControlView extends VodControlView {

    public interface OnFullScreenClickListener {
        void onFullScreenClick();
    }

    private final OnFullScreenClickListener listener;
    private boolean isUsedDefaultFullScreenStyle;
    private boolean hideController;
    // No initializer: VodControlView's constructor already sets it through setVisibility.
    private int requestedVisibility;

    public MyVodControlView(Context context, OnFullScreenClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setHideFullScreenIcon(boolean hide) {
        findViewById(R.id.fullscreen).setVisibility(hide ? GONE : VISIBLE);
    }

    public void setIsUsedDefaultFullScreenStyle(boolean used) {
        isUsedDefaultFullScreenStyle = used;
    }

    /**
     * false keeps the bar hidden whatever the player state; progress reports go on.
     */
    public void setVodControlViewVisibility(boolean show) {
        hideController = !show;
        setVisibility(requestedVisibility);
    }

    @Override
    public void setVisibility(int visibility) {
        requestedVisibility = visibility;
        super.setVisibility(hideController ? GONE : visibility);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullscreen) {
            if (listener != null) {
                listener.onFullScreenClick();
            }
            if (!isUsedDefaultFullScreenStyle) {
                return;
            }
        }
        super.onClick(v);
    }
}
