// Stand-in for the Weex SDK's IWXImgLoaderAdapter, in the app maker's 6-argument form (with the GIF loop count).
package com.taobao.weex.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy, Context context,
                  int gifLoopCount);
}
