package org.apache.weex.commons.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import org.apache.weex.commons.util.pip.PIPVideoManager;

/**
 * Page-side entry to the floating video window. The page hears of it showing and hiding through
 * the global event "pictureInPictureEvent".
 */
public class WindowPlayerModule extends WXModule {

    private PIPVideoManager getManager() {
        // The manager is a singleton that keeps its context, so it gets the application's.
        return PIPVideoManager.getInstance(mWXSDKInstance.getContext().getApplicationContext());
    }

    @JSMethod
    public void setVideoUrl(String url) {
        getManager().setVideoUrl(url);
    }

    @JSMethod
    public void show() {
        getManager().show();
    }

    /**
     * isShowRecentActivity true is the window's restore button, false its close button.
     */
    @JSMethod
    public void hide(boolean isShowRecentActivity) {
        getManager().hide(isShowRecentActivity);
    }

    @JSMethod(uiThread = false)
    public boolean isPlaying() {
        return getManager().isPlaying();
    }
}
