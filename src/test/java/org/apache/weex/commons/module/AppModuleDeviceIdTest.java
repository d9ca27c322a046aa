package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.umeng.commonsdk.config.FieldManager;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppModuleDeviceIdTest {

    @Test
    public void deviceIdAnswersEachTypeWithItsFallbacks() {
        Application app = Launch.start().get().getApplication();
        WXSDKInstance page = Launch.page();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        // The OAID UMeng stored on an earlier launch, and the field config UMeng loads at init once it has
        // reached its server (before that it reads no device field).
        app.getSharedPreferences("umeng_sp_oaid", 0).edit().putString("key_umeng_sp_oaid", "oaid-5f3c").commit();
        FieldManager.a().a(app);

        assertEquals("9774d56d682e549c", page.callModuleMethod("app", "deviceId", "aid"));
        assertEquals("oaid-5f3c", page.callModuleMethod("app", "deviceId", "oaid"));
        assertEquals(DeviceConfig.getDeviceId(app), page.callModuleMethod("app", "deviceId", "deviceId"));
        assertEquals(DeviceConfig.getMac(app), page.callModuleMethod("app", "deviceId", "mac"));
        // No Google Play here: no advertising id.
        assertTrue(TextUtils.isEmpty((String) page.callModuleMethod("app", "deviceId", "idfa")));
        // UMeng reads no IMEI on Android 10+: "imei" falls back to the telephony id, any other type to the OAID.
        assertTrue(TextUtils.isEmpty(DeviceConfig.getImei(app)));
        assertEquals("358240051111110", page.callModuleMethod("app", "deviceId", "imei"));
        assertEquals("oaid-5f3c", page.callModuleMethod("app", "deviceId", "gaid"));
        // No type: answered "".
        assertEquals("", page.callModuleMethod("app", "deviceId"));
    }
}
