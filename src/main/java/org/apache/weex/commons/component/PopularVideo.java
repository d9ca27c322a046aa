/*
 * Weex component that hosts a video player in an inflated ConstraintLayout and connects it to
 * JavaScript in both directions. initComponentHostView builds the player, its controller and
 * overlay views, and registers listeners that fire Weex events for clicks, full-screen taps,
 * position changes and play-state changes. Prop setters and @JSMethod calls then act on those
 * views, so they depend on initComponentHostView having run first. setVideoPosition and the
 * play-state listener share isNeedSeek and seekPosition to defer a seek until playback has
 * actually started.
 */
package org.apache.weex.commons.component;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.charts.ViewUtils;
import org.apache.weex.commons.view.videoplayer.MyPrepareView;
import org.apache.weex.commons.view.videoplayer.MyStandardVideoController;
import org.apache.weex.commons.view.videoplayer.MyVideoView;
import org.apache.weex.commons.view.videoplayer.MyVodControlView;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class PopularVideo extends WXComponent<ConstraintLayout> {

    private MyVideoView videoView;
    private MyPrepareView prepareView;
    private MyStandardVideoController controller;
    private MyVodControlView vodControlView;

    private Context mContext;

    private String videoUrl = "";

    private ConstraintLayout videoContainer;
    private String faceImageUrl = "";

    /**
     * Unscaled size as given by JS; setCenterIconSize converts it with ViewUtils.scalePx before it
     * reaches prepareView.
     */
    private int centerIconSize = 40;

    /**
     * Pending-seek flag: set by setVideoPosition when the player is not yet in a playback state,
     * and consumed and cleared by the play-state listener once the player reports playing.
     */
    private boolean isNeedSeek = false;
    private long seekPosition = 0;

    public PopularVideo(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public PopularVideo(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ConstraintLayout initComponentHostView(Context context) {
        // VideoViewManager.setConfig is static and keeps only the first config, and MyVideoView's
        // constructor takes the default one, so the Exo player factory is set before inflating.
        VideoViewConfig config = VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build();
        VideoViewManager.setConfig(config);
        // Inflated without a root, so the layout becomes the component's host view and is returned
        // at the end of this method.
        videoContainer = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.popular_video_layout, null, false);
        videoView = videoContainer.findViewById(R.id.video);
        mContext = context;
        controller = new MyStandardVideoController(context);
        CompleteView completeView = new CompleteView(context);
        ErrorView errorView = new ErrorView(context);
        prepareView = new MyPrepareView(context);
        prepareView.setClickStart();
        controller.addControlComponent(errorView, prepareView);

        // Tapping the full-screen control only notifies JS through an "onClickFullScreen" event
        // carrying a true flag.
        vodControlView = new MyVodControlView(mContext, () -> {
            HashMap<String, Object> props = new HashMap<>();
            props.put("onClickFullScreen",true);
            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), "onClickFullScreen", props);
        });
        controller.addControlComponent(vodControlView);
        // A single tap is reported as a "click" event with videoClick=true, and each position
        // update is forwarded as "onCurrentPositionChanged" carrying the position the controller
        // passes in.
        controller.setCallback(new MyStandardVideoController.Callback() {
            @Override
            public void onSingleClick() {
                HashMap<String, Object> props = new HashMap<>();
                props.put("videoClick",true);
                WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), "click", props);
            }

            @Override
            public void positionChangedCallBack(int currentPosition) {
                HashMap<String, Object> props = new HashMap<>();
                props.put("currentPosition",currentPosition);
                WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), "onCurrentPositionChanged", props);
            }
        });
        videoView.setVideoController(controller); //设置控制器
        videoView.addOnStateChangeListener(new BaseVideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                HashMap<String, Object> props = new HashMap<>();
                // Every state change is first reported as a status string, so JS sees a state such
                // as "onComplete" before the replay below runs.
                props.put("currentVideoStatus",obtainVideoStatusByID(playState));
                WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), "currentVideoStatus", props);
                if(videoView.isPlaying()){
                    // The deferred seek waits until the player is playing and is then cleared, so
                    // later pause and resume transitions do not seek again. For example,
                    // setVideoPosition(5000) on an idle player starts playback, and the first
                    // playing state seeks to 5000.
                    if(isNeedSeek){
                        videoView.seekTo(seekPosition);
                        isNeedSeek = false;
                    }
                    HashMap<String, Object> propsDone = new HashMap<>();
                    propsDone.put("onPlaying",true);
                    WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), "onStart", propsDone);
                }

                // playback completed: start again from the beginning
                if(playState == BaseVideoView.STATE_PLAYBACK_COMPLETED){
                    videoView.replay(true);
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
            }
        });

        return videoContainer;
    }

    @WXComponentProp(name = "videoUrl")
    public void setVideoUrl(String videoUrl) {
        // The URL goes to the player before resetVideo, so the reset applies to the new source.
        this.videoUrl = videoUrl;
        videoView.setUrl(videoUrl);
        videoView.resetVideo();
    }

    @WXComponentProp(name = "faceUrl")
    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
        prepareView.setFaceImageUrl(faceImageUrl);
    }
    @WXComponentProp(name = "centerIconSize")
    public void setCenterIconSize(int centerIconSize) {
        this.centerIconSize = centerIconSize;
        // The icon size is scaled with the component's context, so JS gives a size such as the
        // default 40 and the view receives the result of ViewUtils.scalePx.
        prepareView.setFaceImageSize(ViewUtils.scalePx(getContext(), centerIconSize));
    }

    @WXComponentProp(name = "useDefaultFullScreen")
    public void setUseDefaultFullScreen(boolean useDefaultFullScreen) {
        vodControlView.setIsUsedDefaultFullScreenStyle(useDefaultFullScreen);
    }

    @WXComponentProp(name = "hideFullScreenIcon")
    public void setHideFullScreenIcon(boolean hideFullScreenIcon) {
        vodControlView.setHideFullScreenIcon(hideFullScreenIcon);
    }

    @WXComponentProp(name = "showController")
    public void setVodControlViewVisibility(boolean isShowController) {
        vodControlView.setVodControlViewVisibility(isShowController);
    }

    @WXComponentProp(name = "pauseIconUrl")
    public void setPauseIconUrl(String pauseIconUrl) {
        prepareView.setPauseIcon(pauseIconUrl);
    }

    @JSMethod
    public void pause() {
        videoView.pause();
    }

    /**
     * A player already in a playback state, such as paused, is resumed in place, and otherwise
     * start() is called to begin from the URL.
     */
    @JSMethod
    public void play() {
        if(videoView.isInPlaybackState()){
            videoView.resume();
        }else{
            videoView.start();
        }
    }

    /**
     * When the player is in a playback state, the seek happens at once and playback resumes,
     * except that a position of 0 only moves back without resuming. Otherwise the position is
     * stored, the flag is raised and start() is called, and the play-state listener performs the
     * seek once playing begins.
     */
    @JSMethod
    public void setVideoPosition(long seekPosition) {
        this.seekPosition = seekPosition;
        if(videoView.isInPlaybackState()){
            videoView.seekTo(this.seekPosition);
            if(this.seekPosition!=0){
                videoView.resume();
            }
        }else{
            isNeedSeek = true;
            videoView.start();
        }
    }

    /**
     * Each query method answers through the JS callback with a one-entry map. This one uses the
     * key isFullScreen.
     */
    @JSMethod
    public void isFullScreen(final JSCallback cb) {
        Map<String, Object> data = new HashMap<>();
        data.put("isFullScreen",videoView.isFullScreen());
        cb.invoke(data);
    }

    @JSMethod
    public void getVideoCurrentPosition(final JSCallback cb) {
        Map<String, Object> data = new HashMap<>();
        data.put("currentPosition",videoView.getCurrentPosition());
        cb.invoke(data);
    }

    @JSMethod
    public void getVideoCurrentStatus(final JSCallback cb) {
        Map<String, Object> data = new HashMap<>();
        // The raw play state goes through the same string mapping as the "currentVideoStatus"
        // event, so both report a state with the same names.
        data.put("currentStatus",obtainVideoStatusByID(videoView.getCurrentPlayState()));
        cb.invoke(data);
    }

    @JSMethod
    public void getVideoAllPosition(final JSCallback cb) {
        Map<String, Object> data = new HashMap<>();
        // The key is "allPosition", but the value comes from the player's getDuration.
        data.put("allPosition",videoView.getDuration());
        cb.invoke(data);
    }

    @JSMethod
    public void releaseVideo() {
        // After release, JS must call play or setVideoPosition to start the player again.
        videoView.release();
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The player is released when the hosting activity is destroyed, after the superclass has
        // handled the event.
        videoView.release();
    }

    /**
     * Maps BaseVideoView state constants to the strings sent to JS. Any unlisted value falls back
     * to "onIdle", the same string as STATE_IDLE, so JS cannot tell those two cases apart.
     */
    private String obtainVideoStatusByID(int statusID){
        switch (statusID){
            case BaseVideoView.STATE_ERROR:{
                return "onError";
            }
            case BaseVideoView.STATE_IDLE:{
                return "onIdle";
            }
            case BaseVideoView.STATE_PREPARING:{
                return "onPreparing";
            }
            case BaseVideoView.STATE_PREPARED:{
                return "onPrepared";
            }
            case BaseVideoView.STATE_PLAYING:{
                return "onPlaying";
            }
            case BaseVideoView.STATE_PAUSED:{
                return "onPause";
            }
            case BaseVideoView.STATE_PLAYBACK_COMPLETED:{
                return "onComplete";
            }
            case BaseVideoView.STATE_BUFFERING:{
                return "onBuffering";
            }
            case BaseVideoView.STATE_BUFFERED:{
                return "onBuffered";
            }
            case BaseVideoView.STATE_START_ABORT:{
                return "onAbort";
            }
            default:{
                return "onIdle";
            }
        }
    }

}
