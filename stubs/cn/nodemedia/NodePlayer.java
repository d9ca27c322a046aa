// Stand-in for the NodeMedia player's NodePlayer: no network or decoding; start() reports connecting then
// playing (or a connect failure for a missing URL) to the delegate on the main looper; release() stops.
package cn.nodemedia;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NodePlayer {
    public static final int EVENT_CONNECTING = 1000;
    public static final int EVENT_PLAYING = 1001;
    public static final int EVENT_CONNECT_FAILED = 1003;
    public static final int EVENT_STOPPED = 1004;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NodePlayerView playerView;
    private NodePlayerDelegate delegate;
    private boolean hwEnable;
    private String inputUrl;
    private boolean started;

    public NodePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(NodePlayerView view) {
        playerView = view;
    }

    public void setNodePlayerDelegate(NodePlayerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * This flag is only stored and nothing reads it, so no decoder is chosen. The real player uses
     * it to pick hardware decoding.
     */
    public void setHWEnable(boolean enable) {
        hwEnable = enable;
    }

    public void setInputUrl(String url) {
        inputUrl = url;
    }

    public int start() {
        started = true;
        report(EVENT_CONNECTING, "Connecting");
        // Any URL with a scheme goes on to report playing, even one that points nowhere. The real
        // player reports a failure only after it tries to connect.
        if (TextUtils.isEmpty(inputUrl) || Uri.parse(inputUrl).getScheme() == null) {
            report(EVENT_CONNECT_FAILED, "Invalid URL: " + inputUrl);
            started = false;
            return -1;
        }
        report(EVENT_PLAYING, "Playing");
        return 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (started) {
            started = false;
            report(EVENT_STOPPED, "Stopped");
        }
        playerView = null;
    }

    private void report(final int event, final String msg) {
        handler.post(() -> {
            if (delegate != null) {
                delegate.onEventCallback(NodePlayer.this, event, msg);
            }
        });
    }
}
