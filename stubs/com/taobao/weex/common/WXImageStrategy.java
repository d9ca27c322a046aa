// Stand-in for the Weex SDK's WXImageStrategy, with the app maker's 6-argument onImageFinish (size of the loaded image).
package com.taobao.weex.common;

import android.widget.ImageView;

import java.util.Map;

public class WXImageStrategy {
    private ImageListener mImageListener;

    public interface ImageListener {
        void onImageFinish(String url, ImageView imageView, boolean result, Map extra);

        default void onImageFinish(String url, ImageView imageView, boolean result, Map extra, int width, int height) {
            onImageFinish(url, imageView, result, extra);
        }
    }

    public ImageListener getImageListener() {
        return mImageListener;
    }

    public void setImageListener(ImageListener listener) {
        mImageListener = listener;
    }
}
