/*
 * Checks that WXBaseApplication tracks whether the app is in the foreground. It sets its
 * appInForeground field and sends a local broadcast with the "com.zensarex.app.BACKGROUND" action
 * and an appInForeground extra. A local receiver records each broadcast value, and Launch.events
 * records what the Weex page hears. Each stop is followed by a one-second clock advance before the
 * background state is checked.
 */
package org.apache.weex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WXBaseApplicationTest {

    @Test
    public void processStartAndStopSetAppInForegroundAndBroadcastIt() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is read as false.
                seen.add(intent.getBooleanExtra("appInForeground", false));
            }
        }, new IntentFilter("com.zensarex.app.BACKGROUND"));

        ActivityController<IndexActivity> controller = Launch.start();
        // The first start yields a single true broadcast.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), seen);
        assertTrue(WXBaseApplication.getInstance().appInForeground);

        // The page's event list starts recording here, after the first true, so the page's record
        // begins with the first stop.
        List<Map<String, Object>> page = Launch.events(Launch.page());
        controller.pause().stop();
        // The looper clock is advanced a full second, not just idled, before the background state
        // is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(true, false), seen);
        assertFalse(WXBaseApplication.getInstance().appInForeground);

        // The page hears each change; once its activity is gone, no more.
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.destroy();
        // After destroy, a bare broadcast is sent; the page's list must not grow from it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.zensarex.app.BACKGROUND"));
        ShadowLooper.idleMainLooper();
        List<Object> heard = new ArrayList<>();
        for (Map<String, Object> event : page) {
            assertEquals("appInForeground", event.get("type"));
            heard.add(event.get("appInForeground"));
        }
        // The page hears false from the first stop, true from the restart and false from the
        // second stop, and nothing after destroy.
        assertEquals(List.of(false, true, false), heard);
    }
}
