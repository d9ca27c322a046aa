/*
 * Loads images through the IWXImgLoaderAdapter that Weex was initialised with: a PNG and a GIF
 * served by MockWebServer, and an inline PNG data URI. A WXImageStrategy listener records each
 * finish as "url result WxH", which the test reads to check the reported size and count. Once the
 * GIF is shown, the test checks that its animation ends on its second frame. Finally, an empty URL
 * and a malformed data URI must leave the view empty, add no finish and make no request.
 */
package org.apache.weex.commons.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.zensarex.app.Await;
import com.zensarex.app.Launch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.*;
import okio.Buffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GlideImageAdapterTest {

    /** A 1x1 GIF of two 100 ms frames that loops forever by itself. */
    private static final String GIF = "47494638396101000100800000000000ffffff21ff0b4e45545343415045322e300301000000"
            + "21f904000a00ff002c000000000100010000020244010021f904000a00ff002c00000000010001000002024c01003b";

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Encodes a blank w by h RGB image as PNG bytes so tests can compare the size the adapter
     * reports; PopularVideoTest reuses it for a thumbnail.
     */
    public static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void loadsUrlsDataUrisAndGifsWithTheirLoopCount() throws Exception {
        Launch.start();
        Context context = Launch.page().getContext();
        IWXImgLoaderAdapter adapter = WXSDKEngine.getInitConfig().getImgAdapter();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(3, 2))));
        // The GIF hex string is turned into bytes through BigInteger and served as the second
        // response.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new BigInteger(GIF, 16).toByteArray())));
        List<String> finished = new ArrayList<>();
        WXImageStrategy strategy = new WXImageStrategy();
        // Only the six-argument overload records a finish, since it is the one that also carries
        // the width and height.
        strategy.setImageListener(new WXImageStrategy.ImageListener() {
            @Override
            public void onImageFinish(String url, ImageView view, boolean result, Map extra) {
            }

            @Override
            public void onImageFinish(String url, ImageView view, boolean result, Map extra, int w, int h) {
                finished.add(url + " " + result + " " + w + "x" + h);
            }
        });

        String url = server.url("/a.png").toString();
        ImageView image = new ImageView(context);
        adapter.setImage(url, image, null, strategy, context, 0);
        Await.until("loaded", () -> image.getDrawable() != null);
        // The reported 3x2 is the size of the served PNG.
        assertEquals(url + " true 3x2", finished.get(0));

        ImageView data = new ImageView(context);
        // The data-URI view gets a fixed 40 by 40 layout before loading.
        data.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        adapter.setImage("data:image/png;base64," + Base64.getEncoder().encodeToString(png(4, 5)), data, null,
                strategy, context, 0);
        Await.until("loaded", () -> data.getDrawable() != null);

        ImageView animated = new ImageView(context);
        adapter.setImage(server.url("/b.gif").toString(), animated, null, strategy, context, 1);
        Await.until("loaded", () -> finished.size() == 2);
        GifDrawable gif = (GifDrawable) animated.getDrawable();
        List<String> ended = new ArrayList<>();
        gif.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable d) {
                ended.add("end");
            }
        });
        // Started 50 ms after loading; it runs once shown (Robolectric reports the window gone).
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        gif.setVisible(true, false);
        Await.until("loaded", () -> !ended.isEmpty());
        // After one pass through the two frames, the animation ends on index 1.
        assertEquals(1, gif.getFrameIndex());

        // The drawable is cleared first, so any drawable found later would have to come from the
        // two calls below.
        data.setImageDrawable(null);
        adapter.setImage("", data, null, strategy, context, 0);
        adapter.setImage("data:image/png;base64,%%", data, null, strategy, context, 0);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertNull(data.getDrawable());
        assertEquals(2, finished.size());
        // Only the PNG and the GIF reached the server; the empty URL and the data URIs made no
        // request.
        assertEquals(2, server.getRequestCount());
    }
}
