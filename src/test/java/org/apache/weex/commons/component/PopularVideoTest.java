/*
 * Plays a generated WAV through the popularPlayer component on a Weex page, with MockWebServer
 * answering every request with the same bytes. A page listener merges every event's params into
 * last and adds each currentVideoStatus value to statuses. call clears statuses before each
 * component method, so awaitStatus sees only what followed it, and ask reads the single value of
 * an answer map. The tests cover play, pause, seek, replay after the end, error and release, plus
 * the thumbnail, tap and fullscreen views.
 */
package org.apache.weex.commons.component;

import static org.apache.weex.commons.adapter.GlideImageAdapterTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.*;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.zensarex.app.Await;
import com.zensarex.app.Launch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import xyz.doikki.videocontroller.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PopularVideoTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private WXSDKInstance page;
    private final List<Object> statuses = new ArrayList<>();
    private final Map<String, Object> last = new HashMap<>();
    private WXComponent video;
    private ActivityController<?> activity;

    /** A 4 s A-law WAV: no decoder here, so ExoPlayer plays it on its clock, which the looper clock drives. */
    private void create() throws Exception {
        // The file is a 44-byte header plus 32000 data bytes. At 8000 one-byte samples per second,
        // those bytes last 4 s, which getVideoAllPosition reports as 4000. The RIFF size 36 +
        // 32000 is the file length minus 8.
        ByteBuffer wav = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 6)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(32000);
        // A dispatcher, rather than queued responses, serves the same file to however many
        // requests the player makes, including replays.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(wav.array()));
            }
        });
        activity = Launch.start();
        page = Launch.page();
        // last keeps the merged params of every event, so keys such as videoClick stay visible
        // after later events.
        page.addPageEventListener((ref, type, params) -> {
            last.putAll(params);
            if (type.equals("currentVideoStatus")) {
                statuses.add(params.get(type));
            }
        });
        Map<String, Object> props = new HashMap<>();
        props.put("videoUrl", server.url("/v.wav").toString());
        props.put("faceUrl", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(3, 2)));
        props.put("centerIconSize", 30);
        video = page.createComponent("popularPlayer", props);
        ((ViewGroup) page.getContainerView()).addView(video.getHostView(), 300, 200);
    }

    private void call(String method, Object... args) {
        statuses.clear();
        page.callComponentMethod(video, method, args);
    }

    private void awaitStatus(String status) throws Exception {
        Await.until("video", () -> statuses.contains(status));
    }

    private Object ask(String method) {
        Launch.Answers answers = new Launch.Answers();
        page.callComponentMethod(video, method, answers);
        // Returns the first value of the answer map, so each query method is expected to answer
        // with one entry.
        return ((Map<?, ?>) answers.last()).values().iterator().next();
    }

    @Test
    public void playsPausesSeeksAndReleases() throws Exception {
        create();
        // The start button is 60 px wide: the centerIconSize of 30 scaled by the xhdpi density of
        // 2.
        assertEquals(60, video.getHostView().findViewById(R.id.start_play).getLayoutParams().width);
        ImageView face = video.getHostView().findViewById(R.id.thumb);
        Await.until("video", () -> face.getDrawable() != null);
        call("play");
        awaitStatus("onPlaying");
        // Because call cleared statuses, these three statuses are exactly the ones that followed
        // play, in order.
        assertEquals(Arrays.asList("onPreparing", "onPrepared", "onPlaying"), statuses);
        assertEquals(true, last.get("onPlaying"));
        assertEquals("onPlaying", ask("getVideoCurrentStatus"));
        assertEquals(4000L, ask("getVideoAllPosition"));

        // Lets one second of playback pass on the looper clock.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        call("pause");
        awaitStatus("onPause");
        long[] at = {-1}; // the player's own thread stops a little after the status
        // The assignment in the comparison reads the old at[0] first, then stores the new reading,
        // so the loop ends once two reads in a row are equal.
        Await.until("stopped", () -> at[0] == (at[0] = (Long) ask("getVideoCurrentPosition")));
        long paused = at[0];
        assertTrue(paused >= 1000);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // A further second passes while paused without moving the position.
        assertEquals(paused, ask("getVideoCurrentPosition"));
        assertTrue((Integer) last.get("currentPosition") > 0);

        call("play");
        awaitStatus("onPlaying");
        call("setVideoPosition", 500);
        awaitStatus("onBuffered");
        // Seeking to 500 lands before the paused position, which is at least 1000.
        assertTrue((Long) ask("getVideoCurrentPosition") < paused);

        long t = SystemClock.uptimeMillis();
        ViewGroup videoView = video.getHostView().findViewById(org.apache.weex.commons.R.id.video);
        // The controller is the second child of the video view's first child; a down and an up 50
        // ms apart, followed by half a second of idle, produce a videoClick event.
        View controller = ((ViewGroup) videoView.getChildAt(0)).getChildAt(1);
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(true, last.get("videoClick"));
        video.getHostView().findViewById(R.id.fullscreen).performClick();
        assertEquals(true, last.get("onClickFullScreen"));
        // The fullscreen button reports onClickFullScreen, but isFullScreen still answers false.
        assertEquals(false, ask("isFullScreen"));

        call("releaseVideo");
        // Release reports only onIdle.
        assertEquals(Arrays.asList("onIdle"), statuses);
    }

    @Test
    public void seeksOnceStartedReplaysAtTheEndAndReportsErrors() throws Exception {
        create();
        // Seeking before any play starts playback at 3000.
        call("setVideoPosition", 3000);
        awaitStatus("onPlaying");
        assertTrue((Long) ask("getVideoCurrentPosition") >= 3000);
        awaitStatus("onComplete");
        // After completion the player prepares again, so the status right after onComplete is
        // onPreparing.
        assertEquals("onPreparing", statuses.get(statuses.indexOf("onComplete") + 1));

        // The test expects playing from this address to end in onError.
        video.updateProperties(Collections.singletonMap("videoUrl", "http://127.0.0.1:1/v.wav"));
        call("play");
        awaitStatus("onError");
        statuses.clear();
        // Destroying the activity reports onIdle.
        activity.destroy();
        assertEquals(Arrays.asList("onIdle"), statuses);
    }
}
