package com.zensarex.app.module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.SharedPrefsUtil;
import com.umeng.commonsdk.UMConfigure;
import com.zensarex.app.Await;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleTest {

    @Test
    public void initSdkStoresTheConsentAndUnInitSdkWithdrawsIt() throws Exception {
        Application app = Launch.start().get().getApplication();
        WXSDKInstance page = Launch.page();

        page.callModuleMethod("firebase", "initSDK", "");
        assertTrue(SharedPrefsUtil.getValue("privacyReady", false));
        assertTrue(JPushInterface.getConnectionState(app));
        assertTrue(UMConfigure.getInitStatus());
        Await.until("UMeng keeps the grant", () -> umengPolicy(app) == 1);
        assertTrue(ShadowLog.getLogsForTag("FA").isEmpty());

        page.callModuleMethod("firebase", "unInitSDK", "");
        assertFalse(SharedPrefsUtil.getValue("privacyReady", false));
        Await.until("UMeng keeps the refusal", () -> umengPolicy(app) == 2);
        // Firebase is reached to switch collection off, though no event was logged before. Its start is
        // logged under "FA" (here it can never collect: no Play services).
        Await.until("Firebase reached", () -> !ShadowLog.getLogsForTag("FA").isEmpty());
    }

    /** What UMeng stores of the submitted consent: 1 granted, 2 refused. */
    private static int umengPolicy(Application app) {
        return app.getSharedPreferences("um_policy_grant", 0).getInt("policyGrantResult", 0);
    }
}
