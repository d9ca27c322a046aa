package org.apache.weex.commons.view.videoplayer;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.player.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the current player so that the next start() loads the URL set last.
     */
    public void resetVideo() {
        release();
    }

    /**
     * True while prepared, playing, paused, buffering or completed.
     */
    @Override
    public boolean isInPlaybackState() {
        return super.isInPlaybackState();
    }
}
