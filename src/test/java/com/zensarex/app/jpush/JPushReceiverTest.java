/*
 * Sends JPush broadcasts to the app's own package and watches the "notification" events of the
 * newest page. In the foreground, received and opened notifications are forwarded at once with
 * "clicked" set to false or true, and the received one's system notification is cancelled. With
 * appInForeground false, a received notification is not forwarded. An opened one is delivered
 * after 500 ms if the running task's top activity is IndexActivity; otherwise IndexActivity is
 * started and the event arrives after 8000 ms.
 */
package com.zensarex.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;
import com.zensarex.app.WXApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copies of the params of "notification" events only, in order of arrival.
     */
    private final List<Map<String, Object>> got = new ArrayList<>();

    private void startAndListen() {
        Launch.start();
        Launch.page().addPageEventListener((ref, type, params) -> {
            if ("notification".equals(type)) {
                got.add(new HashMap<>(params));
            }
        });
    }

    private void send(String action) {
        // setPackage makes the broadcast explicit to this app's receivers. The numeric n in the
        // extras JSON reaches the page as the string "3".
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"title\":\"T\",\"type\":\"news\",\"n\":3}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // The broadcast is delivered by running the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Object> payload(boolean clicked) {
        return Map.of("title", "T", "type", "news", "n", "3", "clicked", clicked);
    }

    @Test
    public void inTheForegroundNotificationsReachTheNewestPageAtOnce() {
        startAndListen();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 7, the same value as EXTRA_NOTIFICATION_ID, so the size of 0 below shows
        // the receiver cancelled exactly that notification.
        nm.notify(7, new Notification());
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        assertEquals(List.of(payload(false)), got);
        assertEquals(0, shadowOf(nm).size());

        send(JPushInterface.ACTION_NOTIFICATION_OPENED);
        assertEquals(List.of(payload(false), payload(true)), got);

        // After init, the registration id is logged under tag "JPush" in a message ending with ":
        // " followed by the id.
        JPushInterface.init(app);
        ShadowLooper.idleMainLooper();
        String id = JPushInterface.getRegistrationID(app);
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.endsWith(": " + id)));
    }

    @Test
    public void inTheBackgroundAClickRaisesTheTaskOrStartsTheApp() {
        startAndListen();
        // Setting the flag directly puts the app in the background without any lifecycle change.
        WXApplication.getInstance().appInForeground = false;
        send(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        assertEquals(List.of(), got);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, IndexActivity.class);
        // A task whose top activity is IndexActivity makes the app count as running: no activity
        // is started and the event comes 500 ms later.
        shadowOf(am).setTasks(List.of(task));
        send(JPushInterface.ACTION_NOTIFICATION_OPENED);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of(payload(true)), got);

        got.clear();
        // With no tasks the app counts as not running, so IndexActivity is started.
        shadowOf(am).setTasks(List.of());
        send(JPushInterface.ACTION_NOTIFICATION_OPENED);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), start.getComponent().getClassName());
        // Advancing 7999 ms and then 1 ms pins the delivery to exactly 8000 ms.
        ShadowLooper.idleMainLooper(7999, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), got);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of(payload(true)), got);
    }
}
