// Stand-in for the Weex SDK's IWXRenderListener: told when a page's root view exists.
package com.taobao.weex;

import android.view.View;

public interface IWXRenderListener {
    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);
}
