/*
 * Lazily created singleton that shows a floating picture-in-picture video window hosted by
 * PIPWindowService. The constructor binds the service. The connection callback stores the service
 * and builds the window if show() already ran, so the window gets built by whichever comes last:
 * show() or the connection. Building the window and hiding it are both posted to a main-looper
 * Handler. hide releases the player, removes the layout, and notifies either the weakly held
 * PIPCallback or, when none is set, the first Weex instance in AppData.pushList through a global
 * event. The private show flag is the state that gates all of these paths.
 */
package org.apache.weex.commons.util.pip;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.commons.R;
import org.apache.weex.commons.WXBaseApplication;

public class PIPVideoManager {


    private final static String TAG = "PIPVideoManager";

    /**
     * Whatever Context is passed to the first getInstance call is kept for the life of this
     * instance.
     */
    private static PIPVideoManager INSTANCE;

    private final Context mContext;
    /**
     * Held weakly: getCallback returns null once the callback is collected or after recycle clears
     * it.
     */
    private WeakReference<PIPCallback> callBackWeakReference;

    private final Handler mHandler;
    private String videoUrl;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PIPWindowService.PIPServiceBinder binder = (PIPWindowService.PIPServiceBinder) iBinder;
            mPipWindowService = binder.getService();
            isConnected=true;
            // Covers the case where show() ran before the service connected and so skipped
            // building the window.
            if(show){
                showVideo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag drops and mPipWindowService is left as is, so show() builds nothing
            // until the service connects again.
            isConnected=false;
        }
    };

    private PIPWindowService mPipWindowService;
    private boolean isConnected;

    private PIPVideoManager(Context context){
        mContext = context;
        mHandler=new Handler(Looper.getMainLooper());
        // The connection arrives asynchronously, so isConnected is still false right after
        // construction.
        context.bindService(new Intent(context,PIPWindowService.class),mServiceConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Not synchronized. Contexts passed on later calls are ignored.
     */
    public static PIPVideoManager getInstance(Context context){
        if(INSTANCE==null){
            INSTANCE = new PIPVideoManager(context);
        }
        return INSTANCE;
    }

    public void hide(boolean isShowRecentActivity) {
        // Repeated hide calls are no-ops until show() runs again.
        if(!show)return;//has hide
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Hidden before the service connected: there is no window or player yet.
                if (nodePlayer != null) {
                    nodePlayer.release();
                    nodePlayerView.clearAnimation();
                    mPipWindowService.removeView(mPIPLayout);
                }
                show = false;
                PIPCallback callback = getCallback();
                // With no callback, only a restore (true) sends the hide event to the Weex page.
                // Closing sends nothing.
                if (callback == null) {
                    if (isShowRecentActivity) {
                        fireEvent(false);
                    }
                } else {
                    // With a callback, a restore brings the app forward only while it is in the
                    // background. Closing never does.
                    if(!WXBaseApplication.getInstance().appInForeground&&isShowRecentActivity){
                        moveToFront();
                    }
                    callback.onVideoStatusChanged(VideoStatus.hide);
                }
            }
        });
    }

    private void moveToFront() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 running tasks and moves the first one whose top activity belongs to this
        // package to the front.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : taskInfo) {
            if (task.topActivity.getPackageName().equals(mContext.getPackageName())) {
                activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
        // The package's launch intent is then started as well, with flags that mark it as brought
        // to front from history.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Unable to launch recent activity", e);
        }
    }

    public void show() {
        // Skips building when not yet connected. Because show is set true below,
        // onServiceConnected builds the window later in that case.
        if(isConnected&&!show){
            showVideo();
        }
        // fireEvent does nothing while a callback is set or pushList is empty.
        fireEvent(true);
        show = true;
        PIPCallback callback = getCallback();
        if (callback != null)
            callback.onVideoStatusChanged(VideoStatus.show);
    }

    /**
     * Reflects the show flag, which is set before the posted window-building work has actually
     * run.
     */
    public boolean isPlaying(){
        return show;
    }

    public void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    private boolean show;

    public void setCallback(PIPCallback callback) {
        callBackWeakReference = new WeakReference<PIPCallback>(callback);
    }

    public void recycle(){
        callBackWeakReference=null;
    }

    private PIPLayout mPIPLayout;
    private View liveView;
    private NodePlayerView nodePlayerView;
    private NodePlayer nodePlayer;
    private View controlView;

    private void showVideo() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!show) return; // hidden again before this ran
                mPIPLayout = new PIPLayout(mContext);
                liveView = View.inflate(mContext,R.layout.pip_video_layout,null);
                controlView = liveView.findViewById(R.id.control);
                mPIPLayout.addView(liveView);
                // Fixed position and size handed to the service's addView for every window.
                int x = 100;
                int y = 1000;
                int w = 888;
                int h=500;
                mPipWindowService.addView(mPIPLayout, x, y, w, h);

                nodePlayerView = liveView.findViewById(R.id.pip_player_view);
                nodePlayer = new NodePlayer(mContext);
                nodePlayer.setPlayerView(nodePlayerView);
                nodePlayerView.setRenderType(NodePlayerView.RenderType.SURFACEVIEW);
                nodePlayerView.setUIViewContentMode(NodePlayerView.UIViewContentMode.ScaleAspectFit);
                nodePlayer.setPlayerView(nodePlayerView);
                nodePlayer.setNodePlayerDelegate(new NodePlayerDelegate() {
                    @Override
                    public void onEventCallback(NodePlayer player, int event, String msg) {
                    }
                });
                nodePlayer.setHWEnable(true);
                // The URL is read when this runnable runs, so a setVideoUrl call after that does
                // not change the current player.
                nodePlayer.setInputUrl(videoUrl);
                nodePlayer.start();
                // Listeners can only be attached here, after liveView and controlView have been
                // inflated.
                initEvent();
            }
        });
    }


    private boolean showControlView;

    private void initEvent() {
        mPIPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap on the window reveals the controls.
                setControlView(true);
            }
        });

        controlView.findViewById(R.id.pip_restore_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore: hide(true) may bring the app forward, or send the hide event when there
                // is no callback.
                hide(true);
            }
        });

        controlView.findViewById(R.id.pip_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close: hide(false) only tears the window down and notifies the callback.
                hide(false);
            }
        });
    }

    /**
     * setControlView(true) shows the controls after 0 ms and schedules setControlView(false),
     * which hides them 2000 ms later. Example: a tap at t=0 shows them, and at t=2000 they go
     * GONE. Taps while they are visible return early, so the timer is not extended.
     */
    private void setControlView(final boolean show) {
        if(showControlView&&show){
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showControlView = show;
                if(show){
                    setControlView(false);
                }
                controlView.setVisibility(show?View.VISIBLE:View.GONE);
            }
        }, show?0:2000);
    }

    /**
     * Returns null when no callback was set, after recycle, or after the referent has been
     * collected.
     */
    private PIPCallback getCallback() {
        if (callBackWeakReference == null) return null;
        return callBackWeakReference.get();
    }

    private void fireEvent(boolean isShow) {
        // Targets only the first instance in pushList. It sends "pictureInPictureEvent" with data
        // "show" or "hide".
        if (AppData.pushList.size() > 0 && getCallback() == null) {
            WXSDKInstance instance = AppData.pushList.get(0);
            if (instance != null) {
                Map<String, Object> map = new HashMap<>(1);
                map.put("data", isShow ? "show" : "hide");
                instance.fireGlobalEventCallback("pictureInPictureEvent", map);
            }
        }
    }

    private void runOnUIThread(Runnable run){
        // Always posts rather than running inline, so even on the main thread the work runs after
        // the current call returns.
        mHandler.post(run);
    }
}
