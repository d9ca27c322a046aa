/*
 * Exercises the page-facing "jpush" module through a Weex page started under Robolectric. Callback
 * methods get an answer collector appended as their last argument, and the main looper is drained
 * before the collected answers are read; synchronous getters return their value directly. Before
 * "firebase.initSDK" is called, the gated methods answer nothing and the getters return "" or
 * false. After it, tag, alias, mobile, settings and push-switch calls each answer once. start must
 * run before call or get, because both use the page field it sets.
 */
package com.zensarex.app.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JPushModuleTest {
    private IndexActivity activity;
    private WXSDKInstance page;

    /**
     * When consent is true this calls firebase initSDK, which the first test shows opens the gate
     * on the jpush methods.
     */
    private void start(boolean consent) {
        activity = Launch.start().get();
        page = Launch.page();
        if (consent) {
            page.callModuleMethod("firebase", "initSDK", "");
        }
    }

    /** Calls a jpush method with a callback last and returns what the callback got. */
    private List<Object> call(String method, Object... args) {
        Launch.Answers answers = new Launch.Answers();
        // copyOf pads the array with one null slot, which the collector then fills, so the
        // callback sits after every given argument; with no arguments the array holds only the
        // collector.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = answers;
        page.callModuleMethod("jpush", method, all);
        // Answers reach the collector only once the main looper runs, so without this idle the
        // list would be empty even after consent.
        ShadowLooper.idleMainLooper();
        return answers.values;
    }

    /**
     * Returns the module method's own return value, with no callback appended, for the synchronous
     * getters.
     */
    private Object get(String method, Object... args) {
        return page.callModuleMethod("jpush", method, args);
    }

    /**
     * Takes alternating keys and values and expects an even count, since each step reads kv[i +
     * 1].
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void gatedMethodsStaySilentBeforeConsentAndAnswerAfterFirebaseInitSDK() {
        start(false);
        assertEquals(List.of(), call("getAllTags"));
        assertEquals(List.of(), call("setAlias", 1, "al"));
        assertEquals(List.of(), call("setMobileNumber", 1, "13800000000"));
        assertEquals("", get("getJpushRegistrationID"));
        assertEquals(false, get("getConnectionState"));

        page.callModuleMethod("firebase", "initSDK", "");
        // With no setSequence call yet, the sequence in the answer is 0.
        assertEquals(List.of(map("code", 0, "tags", Set.of(), "sequence", 0)), call("getAllTags"));
        assertEquals(JPushInterface.getRegistrationID(activity), get("getJpushRegistrationID"));
        assertEquals(true, get("getConnectionState"));
        assertEquals(1, get("isNotificationEnabled"));
    }

    @Test
    public void tagCallsAnswerWithTheTagsNowHeld() {
        start(true);
        get("setSequence", 4);
        // setTags keeps "a" and "b" and drops "not valid!", and the answer carries the sequence 4
        // stored by setSequence just before.
        assertEquals(List.of(map("code", 0, "tags", Set.of("a", "b"), "sequence", 4)),
                call("setTags", List.of("a", "b", "not valid!")));
        assertEquals(List.of(map("code", 0, "tags", Set.of("a", "b", "c"), "sequence", 4)), call("addTags", List.of("c")));
        assertEquals(0, ((Map<?, ?>) call("deleteTags", List.of("a")).get(0)).get("code")); // answered at once
        assertEquals(List.of(map("code", 0, "tags", Set.of("b", "c"), "sequence", 4)), call("getAllTags"));
        assertEquals(List.of(Set.of("ok")), call("filterValidTags", List.of("ok", "not ok")));
        // cleanTags takes its sequence as an argument, so the answer carries 9 rather than the
        // stored 4, along with an empty tag set.
        assertEquals(List.of(map("code", 0, "tags", Set.of(), "sequence", 9)), call("cleanTags", 9));
    }

    @Test
    public void aliasMobileAndSettingsAnswerThroughThePushListener() {
        start(true);
        // setAlias takes the sequence first and the alias second, and echoes both in its answer.
        assertEquals(List.of(map("code", 0, "alias", "al", "sequence", 3)), call("setAlias", 3, "al"));
        // -1 deletes nothing: the alias stays.
        assertEquals(0, ((Map<?, ?>) call("deleteAlias", -1).get(0)).get("code"));
        assertEquals(List.of(map("code", 0, "alias", "al", "sequence", 0)), call("getAlias"));
        // Unlike -1, a sequence of 5 removes the alias, so getAlias then answers null.
        call("deleteAlias", 5);
        assertEquals(List.of(map("code", 0, "alias", null, "sequence", 0)), call("getAlias"));
        assertEquals(List.of(map("code", 0, "phone", "13800000000", "sequence", 6)),
                call("setMobileNumber", 6, "13800000000"));
        assertEquals(List.of(map("isOn", true, "status", true)), call("goToAppNotificationSettings"));
    }

    @Test
    public void tokenAndPushSwitchesAnswerAndMoveTheConnection() {
        start(true);
        // Each of the four push switches answers with this same map.
        Map<String, Object> ok = map("code", 0, "success", true);
        assertEquals(List.of(ok), call("turnOffPush"));
        assertEquals(false, get("getConnectionState"));
        assertEquals(List.of(ok), call("turnOnPush"));
        assertEquals(true, get("getConnectionState"));
        assertEquals(List.of(ok), call("unRegisterToken"));
        assertEquals(false, get("getConnectionState"));
        assertEquals(List.of(ok), call("registerToken"));
        assertEquals(true, get("getConnectionState"));
        // After these calls, the last permission the activity requested is POST_NOTIFICATIONS, and
        // the JPush SDK's own preferences hold auth as true.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(true, activity.getSharedPreferences("cn.jpush.android.sdk", Context.MODE_PRIVATE).getBoolean("auth", false));
    }
}
