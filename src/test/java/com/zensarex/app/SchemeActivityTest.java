/*
 * Checks how SchemeActivity routes an opened link. With no page it starts IndexActivity and
 * finishes; with a page it sends an event to the newest one. Before each test, AppData.pushList is
 * replaced by a list whose add attaches a recording listener to each page as it is pushed, so
 * pages created inside Launch.start are captured too. The paused main looper's clock is advanced
 * by hand to check the delays: 500 ms for web links, and 8 s for a push click that arrives before
 * any page exists.
 */
package com.zensarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    /**
     * The payload of a JPush click. n_extras holds the message's extras, while msg_id and rom_type
     * are stored as "123:1" in the JPush preferences set "opened".
     */
    private static final String PUSH = "{\"n_extras\":{\"title\":\"T\",\"content\":\"C\",\"data\":\"D\",\"type\":\"2\","
            + "\"articleTitle\":\"A\",\"other\":\"x\"},\"msg_id\":\"123\",\"rom_type\":1}";

    /** Each event the page gets but foreground changes: its name, then its params. */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void everyNewPageRecordsItsEvents() {
        // A new anonymous list for each test. Its add override attaches the listener before
        // storing the page.
        AppData.pushList = new ArrayList<WXSDKInstance>() {
            @Override
            public boolean add(WXSDKInstance page) {
                page.addPageEventListener((ref, type, params) -> {
                    // appInForeground comes from the app's lifecycle rather than from the link
                    // under test, so it is left out of the record.
                    if (type.equals("appInForeground")) {
                        return;
                    }
                    events.add(type);
                    // events is a flat list that alternates event name and params copy, so an
                    // expectation reads List.of(name, params, ...).
                    events.add(new HashMap<>(params));
                });
                return super.add(page);
            }
        };
    }

    private static SchemeActivity open(String link) {
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * Takes alternating key and value arguments; for example map("type", "news", "data", "42")
     * gives {type=news, data=42}.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** What the page gets for PUSH, plus more. */
    private static Map<String, Object> note(Object... more) {
        // These are the five keys a page receives from a push opened while a page exists. The
        // cold-start path adds "other" through the more argument.
        Map<String, Object> m = map("title", "T", "content", "C", "data", "D", "type", "2", "articleTitle", "A");
        m.putAll(map(more));
        return m;
    }

    @Test
    public void webLinkWithoutAPageStartsIndexWhosePageGetsCallApp() {
        SchemeActivity scheme = open("zensarex://open?type=news&data=42");
        // This reads the intent SchemeActivity started; the test then launches it below, so the
        // link reaches a fresh page.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scheme.isFinishing());

        Launch.start(next);
        assertEquals(List.of("callApp", map("type", "news", "data", "42")), events);
    }

    @Test
    public void webLinkWithAPageGivesTheNewestPageCallAppWithTheNonEmptyValuesAfter500ms() {
        Launch.start();
        SchemeActivity scheme = open("zensarex://open?type=news&data=42");
        // Idling without advancing the clock runs only tasks that are already due, so an empty
        // record here proves the event is delayed.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), events);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("callApp", map("type", "news", "data", "42")), events);
        assertTrue(scheme.isFinishing());

        events.clear();
        // The empty type value is dropped, so the page gets only data=7.
        open("zensarex://open?type=&data=7");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("callApp", map("data", "7")), events);
    }

    @Test
    public void browserExtrasKeepAWebLinkWebWhileJPushsExtraIsAPushClick() {
        Launch.start();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("zensarex://open?type=price&data=BTCUSDT")).putExtra("com.android.browser.application_id", "b")).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("callApp", map("type", "price", "data", "BTCUSDT")), events);

        events.clear();
        // There is no data URI here; the JMessageExtra extra alone makes this a push click, and it
        // arrives without any clock advance.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW).putExtra("JMessageExtra", PUSH)).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("notification", note("clicked", true)), events);
    }

    @Test
    public void pushLinkWithAPageGivesItTheNotificationAndReportsTheOpen() {
        Launch.start();
        SchemeActivity scheme = open(PUSH);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("notification", note("clicked", true)), events);
        assertTrue(scheme.isFinishing());
        assertEquals(java.util.Set.of("123:1"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("cn.jpush.android.sdk", Context.MODE_PRIVATE).getStringSet("opened", null));
    }

    @Test
    public void pushLinkWithoutAPageStartsIndexAndTheClickReachesThePage8sLater() {
        open(PUSH);
        Launch.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Advancing 7900 ms and then 100 ms brackets the 8000 ms delay: nothing has arrived before
        // it, and the event arrives exactly at it.
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), events);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Replayed through JPushReceiver as NOTIFICATION_OPENED: every key of the extras.
        assertEquals(List.of("notification", note("other", "x", "clicked", true)), events);
    }
}
