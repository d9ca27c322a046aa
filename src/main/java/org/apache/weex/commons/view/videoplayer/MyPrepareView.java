package org.apache.weex.commons.view.videoplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import xyz.doikki.videocontroller.R;
import xyz.doikki.videocontroller.component.PrepareView;

/**
 * PrepareView whose cover picture and centre play icon can be set from URLs.
 */
public class MyPrepareView extends PrepareView {

    public MyPrepareView(Context context) {
        super(context);
    }

    /**
     * Width and height (px) of the centre play icon.
     */
    public void setFaceImageSize(int size) {
        View icon = findViewById(R.id.start_play);
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = size;
        lp.height = size;
        icon.setLayoutParams(lp);
    }

    /**
     * The cover picture shown before playback.
     */
    public void setFaceImageUrl(String url) {
        Glide.with(getContext()).load(url).into((ImageView) findViewById(R.id.thumb));
    }

    /**
     * Replaces the centre play icon (and its round background) with the picture at url.
     */
    public void setPauseIcon(String url) {
        ImageView icon = findViewById(R.id.start_play);
        icon.setBackground(null);
        Glide.with(getContext()).load(url).into(icon);
    }
}
