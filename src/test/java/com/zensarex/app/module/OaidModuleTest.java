/*
 * Checks that the OaidHelper module's getDeviceIds answers with the same ids the MSA SDK reports
 * for the activity. With no ANDROID_ID set, it answers isSupport false and empty ids instead. One
 * answer collector serves both calls, so the second check reads its last value.
 */
package com.zensarex.app.module;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OaidModuleTest {

    @Test
    public void getDeviceIdsAnswersWithTheIdsTheMsaSdkHas() {
        IndexActivity activity = Launch.start().get();
        // The ANDROID_ID is set before the call because the second case shows the answer depends
        // on it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Launch.Answers answers = new Launch.Answers();
        Launch.page().callModuleMethod("OaidHelper", "getDeviceIds", answers);

        IdSupplier[] msa = new IdSupplier[1];
        // The test asks the MSA SDK for its own supplier to compare against; a one-element array
        // lets the lambda store the supplier.
        MdidSdkHelper.InitSdk(activity, false, supplier -> msa[0] = supplier);
        // By this point, without any looper idle, exactly one answer has arrived.
        assertEquals(1, answers.values.size());
        Map<?, ?> ids = (Map<?, ?>) answers.last();
        assertEquals(true, ids.get("isSupport"));
        assertEquals(msa[0].getOAID(), ids.get("oaid"));
        assertEquals(msa[0].getVAID(), ids.get("vaid"));
        assertEquals(msa[0].getAAID(), ids.get("aaid"));

        // No ANDROID_ID: unsupported, empty ids.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Launch.page().callModuleMethod("OaidHelper", "getDeviceIds", answers);
        assertEquals(Map.of("isSupport", false, "oaid", "", "vaid", "", "aaid", ""), answers.last());
    }
}
