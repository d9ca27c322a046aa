/*
 * Loads images for Weex image views through Glide. setImage turns the url into the shared path
 * field, then takes one of two routes: base64 data URIs are decoded and loaded directly, and every
 * other url gets a Glide request with center-inside scaling. On that request, a listener sets GIF
 * or WebP loop counts and starts animations, and a custom target puts the drawable on the view and
 * reports completion to the strategy's listener. Exceptions are logged and swallowed.
 */
package org.apache.weex.commons.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class GlideImageAdapter implements IWXImgLoaderAdapter {
    /**
     * Holds the normalized url of the most recent call and is overwritten on each call.
     */
    private String path;
    /**
     * Bound to the main looper, so the delayed animation start runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy, Context context, int gifLoopCount) {
        try {
            // An empty url or null context returns early and leaves the view untouched.
            if (TextUtils.isEmpty(url) || context == null) {
                return;
            }
            path = url;
            if (url.startsWith("/storage")) {
                path = "file://" + url;
            }
            // data URI image: decode the base64 payload
            if (isBase64Img(url)) {
                // base64串
                String[] strings = path.split(",");
                // For "data:image/png;base64,AAAA", element 1 is "AAAA", the text after the first
                // comma.
                path = strings[1];
                byte[] imageByte = Base64.decode(path, Base64.DEFAULT);
                Glide.with(context).load(imageByte).into(view);
                return;
            }
            // The same CenterInside is also wrapped for WebpDrawable, so animated WebP frames are
            // scaled like static images.
            CenterInside optionalTransform = new CenterInside();
            //兼容webp
            RequestBuilder<Drawable> load = Glide
                    .with(context)
                    .load(path)
                    .optionalTransform(optionalTransform)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(optionalTransform));
            load.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.e("Native", "Glide Image onLoadFailed Failed:" + e.getMessage());
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (resource instanceof GifDrawable) {
                        ((GifDrawable) resource).setLoopCount(gifLoopCount);
                    } else if (resource instanceof WebpDrawable) {
                        ((WebpDrawable) resource).setLoopCount(gifLoopCount);
                    }
                    // The animation starts 50 ms later, on the main thread, after the loop count
                    // has been set.
                    if (resource instanceof Animatable) {
                        // start the animation after a short delay
                        mainHandler.postDelayed(() -> ((Animatable) resource).start(), 50);
                    }
                    // Returning false lets Glide still deliver the drawable to the target below.
                    return false;
                }
            }).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    view.setImageDrawable(resource);
                    if (strategy != null) {
                        // Reports success with the drawable's intrinsic width and height, and only
                        // when a strategy was passed.
                        strategy.getImageListener().onImageFinish(url, view, true, null, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    }
                }
            });
        } catch (Exception e) {
            // Also catches decode errors from a malformed base64 payload, leaving the view
            // unchanged.
            Log.e("Native", "Glide Image Exception:" + e.getMessage());
        }
    }

    /**
     * Only these three prefixes count; "data:image/jpeg;base64,..." falls through to the normal
     * Glide path.
     */
    private boolean isBase64Img(String src) {
        return !TextUtils.isEmpty(src) && (
                src.startsWith("data:image/png;base64,")
                        || src.startsWith("data:image/*;base64,")
                        || src.startsWith("data:image/jpg;base64,"));
    }
}
