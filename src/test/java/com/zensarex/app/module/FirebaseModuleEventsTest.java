/*
 * Calls the "firebase" module's analytics methods on a launched page, then reads UMeng's local
 * SQLite store to see which events were saved and with what values. A UMeng worker thread writes
 * the events only after the activity is paused and stopped, so the test polls with Await until
 * "trade" appears. The expected key set shows that the empty-named event leaves no row and that
 * resetAnalyticsData does not remove events logged before it.
 */
package com.zensarex.app.module;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taobao.weex.WXSDKInstance;
import com.umeng.analytics.pro.k;
import com.zensarex.app.Await;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleEventsTest {

    @Test
    public void eventsAreLoggedToUMengWithTheirLabelOrMap() throws Exception {
        ActivityController<IndexActivity> controller = Launch.start();
        IndexActivity activity = controller.get();
        WXSDKInstance page = Launch.page();
        // initSDK gives consent, and without it the analytics calls below would have nothing
        // initialised to reach.
        page.callModuleMethod("firebase", "initSDK", "");

        page.callModuleMethod("firebase", "setUserID", "u-1001");
        page.callModuleMethod("firebase", "logEventWithName", "deposit_click");
        page.callModuleMethod("firebase", "logEventWithName", "");
        Map<String, String> params = new HashMap<>();
        params.put("coin", "BTC");
        params.put("side", "buy");
        page.callModuleMethod("firebase", "logUMEvent", "trade", params);
        page.callModuleMethod("firebase", "resetAnalyticsData");
        // UMeng stores the session's events when the app goes to the background.
        controller.pause().stop();

        // A TreeMap sorts its keys, so the key set prints in a stable alphabetical order.
        Map<String, JSONObject> events = new TreeMap<>();
        Await.until("events stored", () -> umengEvents(activity, events).containsKey("trade"));
        assertEquals("[deposit_click, trade]", events.keySet().toString());
        // No label was passed from the page, yet the stored map pairs the event name with "cpc",
        // which the module supplies.
        assertEquals("cpc", events.get("deposit_click").getString("deposit_click"));
        assertEquals("BTC", events.get("trade").getString("coin"));
        assertEquals("buy", events.get("trade").getString("side"));
    }

    /** The app's events in UMeng's store (its own session events, "$$_…", left out), decrypted by UMeng. */
    private static Map<String, JSONObject> umengEvents(IndexActivity activity, Map<String, JSONObject> events) {
        // The map is cleared on every poll, so entries from an earlier partial read never remain.
        events.clear();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ua.db").getPath(), null, 0);
             Cursor c = db.rawQuery("select __e, __s from __et", null)) {
            while (c.moveToNext()) {
                if (!c.getString(0).startsWith("$$_")) {
                    events.put(c.getString(0), new JSONObject(k.a(activity).d(c.getString(1))));
                }
            }
        } catch (Exception e) {
            // Until UMeng creates the database and table, opening or querying throws; that reads
            // as no events, so Await keeps polling.
            events.clear();
        }
        return events;
    }
}
