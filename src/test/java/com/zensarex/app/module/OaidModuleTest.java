package com.zensarex.app.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OaidModuleTest {

    @Test
    public void getDeviceIdsAnswersWithTheIdsTheMsaSdkHas() {
        IndexActivity activity = Launch.start().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Launch.Answers answers = new Launch.Answers();
        Launch.page().callModuleMethod("OaidHelper", "getDeviceIds", answers);

        IdSupplier[] msa = new IdSupplier[1];
        MdidSdkHelper.InitSdk(activity, false, supplier -> msa[0] = supplier);
        assertEquals(1, answers.values.size());
        Map<?, ?> ids = (Map<?, ?>) answers.last();
        assertEquals(true, ids.get("isSupport"));
        assertEquals(msa[0].getOAID(), ids.get("oaid"));
        assertEquals(msa[0].getVAID(), ids.get("vaid"));
        assertEquals(msa[0].getAAID(), ids.get("aaid"));
        // Three ids, none empty, no two alike.
        assertEquals(4, new HashSet<>(List.of(ids.get("oaid"), ids.get("vaid"), ids.get("aaid"), "")).size());

        // Another vendor, same device: only the vendor's id differs.
        ShadowBuild.setManufacturer("other");
        Launch.page().callModuleMethod("OaidHelper", "getDeviceIds", answers);
        Map<?, ?> other = (Map<?, ?>) answers.last();
        assertEquals(ids.get("oaid"), other.get("oaid"));
        assertEquals(ids.get("aaid"), other.get("aaid"));
        assertNotEquals(ids.get("vaid"), other.get("vaid"));

        // No ANDROID_ID: unsupported, empty ids.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        Launch.page().callModuleMethod("OaidHelper", "getDeviceIds", answers);
        assertEquals(Map.of("isSupport", false, "oaid", "", "vaid", "", "aaid", ""), answers.last());
    }
}
