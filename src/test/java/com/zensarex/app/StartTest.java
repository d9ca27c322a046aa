/*
 * Checks one launch end to end. Each module and component name must resolve to the expected class,
 * exactly one page must be pushed, and that page must belong to the launcher activity. The test
 * also checks that push and analytics stay off until consent is stored. The consent part runs in
 * two phases: first with no "privacyReady" value, then after storing true and calling
 * Application.onCreate again to replay startup on the same application. The JPush preference
 * "auth" is used as the flag for whether data collection is on.
 */
package com.zensarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.SharedPrefsUtil;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Flattened name, class pairs, each checked independently, so their order does not matter.
     * Names are unique, but "download" and "osDownload" map to the same class.
     */
    private static final String[] MODULES = {
            "render", "org.apache.weex.commons.module.RenderModule", "event", "org.apache.weex.commons.module.WXEventModule",
            "syncTest", "org.apache.weex.commons.module.SyncTestModule", "myModule", "org.apache.weex.commons.module.MyModule",
            "geolocation", "org.apache.weex.commons.module.GeolocationModule", "titleBar", "org.apache.weex.commons.module.WXTitleBar",
            "wsonTest", "org.apache.weex.commons.module.WXWsonTestModule", "splash", "com.xy.splashscreen.SplashScreenModule",
            "download", "org.apache.weex.commons.module.OSDownLoadModule", "jpush", "com.zensarex.app.module.JPushModule",
            "firebase", "com.zensarex.app.module.FirebaseModule", "QRCodeModule", "org.apache.weex.commons.module.QRCodeModule",
            "cookieStorage", "org.apache.weex.commons.module.CookieModule", "mediaplayer", "org.apache.weex.commons.module.WindowPlayerModule",
            "app", "org.apache.weex.commons.module.AppModule", "imagePicker", "org.apache.weex.commons.module.ImagePickerModule",
            "tripleDes", "org.apache.weex.commons.module.TripleDesModule", "transfer", "org.apache.weex.commons.module.TransferModule",
            "fileManager", "org.apache.weex.commons.module.FileManagerModule", "downloadManager", "org.apache.weex.commons.module.DownloadManager",
            "osDownload", "org.apache.weex.commons.module.OSDownLoadModule", "OaidHelper", "com.zensarex.app.module.OaidModule",
            "OcpcModule", "com.zensarex.app.module.OcpcModule", "ShortcutModule", "org.apache.weex.commons.module.ShortcutModule",
            "RSAModule", "org.apache.weex.commons.module.biometric.RSAModule", "AESModule", "org.apache.weex.commons.module.biometric.AESModule",
            "inetDetect", "org.apache.weex.commons.module.InetDetectModule"};

    /**
     * Same layout as MODULES. Several names share one class: "media" and "mediaPlayer",
     * "quoteKLineChart" and "fullChart", "chatInput" and "chatBox".
     */
    private static final String[] COMPONENTS = {
            "synccomponent", "org.apache.weex.commons.component.WXComponentSyncTest", "parallax", "com.zensarex.app.component.WXParallax",
            "mask", "org.apache.weex.commons.component.WXMask", "media", "org.apache.weex.commons.component.LiveVideo",
            "quoteKLineChart", "org.apache.weex.commons.component.KlineChartView", "fullChart", "org.apache.weex.commons.component.KlineChartView",
            "camera", "org.apache.weex.commons.component.CameraModule", "mediaPlayer", "org.apache.weex.commons.component.LiveVideo",
            "proviewImg", "org.apache.weex.commons.component.PreViewImageView", "chatInput", "org.apache.weex.commons.component.ChatEdittextView",
            "chatBox", "org.apache.weex.commons.component.ChatEdittextView", "popularPlayer", "org.apache.weex.commons.component.PopularVideo"};

    @Test
    public void startRegistersEveryNameShowsThePageAndHoldsThePrivacyGate() {
        IndexActivity activity = Launch.start().get();
        Application app = activity.getApplication();
        for (int i = 0; i < MODULES.length; i += 2) {
            // The name is the assertion message, so a failure names the module whose class
            // differs.
            assertEquals(MODULES[i], MODULES[i + 1], WXSDKEngine.getModuleClass(MODULES[i]).getName());
        }
        for (int i = 0; i < COMPONENTS.length; i += 2) {
            assertEquals(COMPONENTS[i], COMPONENTS[i + 1], WXSDKEngine.getComponentClass(COMPONENTS[i]).getName());
        }
        // A launch pushes exactly one page; a second page here would also change which one
        // Launch.page returns.
        assertEquals(1, AppData.pushList.size());
        // The newest page was created with the launcher activity as its context.
        assertSame(activity, Launch.page().getContext());

        // No consent stored: collection off, push and analytics not initialised.
        assertFalse(collectionAuth(app));
        // A false connection state shows JPush was never initialised without stored consent.
        assertFalse(JPushInterface.getConnectionState(app));
        assertFalse(UMConfigure.getInitStatus());

        // The next start follows the stored consent.
        SharedPrefsUtil.putValue("privacyReady", true);
        // onCreate runs a second time on the same application object, so only the stored consent
        // differs from the first start.
        app.onCreate();
        // Runs the work that startup posted to the main looper before the states are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(collectionAuth(app));
        assertTrue(JPushInterface.getConnectionState(app));
        assertTrue(UMConfigure.getInitStatus());
    }

    private static boolean collectionAuth(Context context) {
        // A missing value reads as false, so a store that was never written counts as collection
        // off.
        return context.getSharedPreferences("cn.jpush.android.sdk", Context.MODE_PRIVATE).getBoolean("auth", false);
    }
}
