/*
 * Starts the app process by configuring the Weex engine, setting up third-party SDKs and
 * registering the native components and modules that Weex pages call by name. onCreate runs the
 * steps in order: it loads the native library, sets global Weex options, and initializes the
 * engine with its adapters. It then calls initThirdTools and all registrations inside one try
 * block, and registers an activity lifecycle listener. Push and analytics SDKs are fully started
 * only when the stored "privacyReady" flag is true; otherwise JPush data collection is denied.
 */
package com.zensarex.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.zensarex.app.component.WXParallax;
import com.zensarex.app.module.FirebaseModule;
import com.zensarex.app.module.JPushModule;
import com.zensarex.app.module.OaidModule;
import com.zensarex.app.module.OcpcModule;
import com.taobao.weex.AppData;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.performance.WXAnalyzerDataTransfer;
import com.taobao.weex.utils.SharedPrefsUtil;
import com.xy.splashscreen.SplashScreenModule;

import org.apache.weex.commons.WXBaseApplication;
import org.apache.weex.commons.adapter.ApmGenerator;
import org.apache.weex.commons.adapter.DefaultAccessibilityRoleAdapter;
import org.apache.weex.commons.adapter.DefaultConfigAdapter;
import org.apache.weex.commons.adapter.DefaultWebSocketAdapterFactory;
import org.apache.weex.commons.adapter.GlideImageAdapter;
import org.apache.weex.commons.adapter.InterceptWXHttpAdapter;
import org.apache.weex.commons.adapter.JSExceptionAdapter;
import org.apache.weex.commons.adapter.WXAnalyzerDemoListener;
import org.apache.weex.commons.component.CameraModule;
import org.apache.weex.commons.component.ChatEdittextView;
import org.apache.weex.commons.component.KlineChartView;
import org.apache.weex.commons.component.LiveVideo;
import org.apache.weex.commons.component.PreViewImageView;
import org.apache.weex.commons.component.WXComponentSyncTest;
import org.apache.weex.commons.component.WXMask;
import org.apache.weex.commons.module.AppModule;
import org.apache.weex.commons.module.CookieModule;
import org.apache.weex.commons.module.DownloadManager;
import org.apache.weex.commons.module.FileManagerModule;
import org.apache.weex.commons.module.GeolocationModule;
import org.apache.weex.commons.module.ImagePickerModule;
import org.apache.weex.commons.module.MyModule;
import org.apache.weex.commons.module.OSDownLoadModule;
import org.apache.weex.commons.module.QRCodeModule;
import org.apache.weex.commons.module.RenderModule;
import org.apache.weex.commons.module.SyncTestModule;
import org.apache.weex.commons.module.TransferModule;
import org.apache.weex.commons.module.TripleDesModule;
import org.apache.weex.commons.module.WXEventModule;
import org.apache.weex.commons.module.WXTitleBar;
import org.apache.weex.commons.module.WXWsonTestModule;
import org.apache.weex.commons.module.WindowPlayerModule;
import org.apache.weex.commons.util.AppUtils;

/**
 * super.onCreate in WXBaseApplication runs before any of the set-up here.
 */
public class WXApplication extends WXBaseApplication {

    /**
     * Analytics app key, passed to both AppUtils.preInit and AppUtils.initUMeng.
     */
    private String UmId = "UMENG_APP_KEY_PLACEHOLDER";

    //资源压缩包的解压缩密钥
    private String zipkey = "ZIP_KEY_PLACEHOLDER";
    @Override
    public void onCreate() {
        super.onCreate();

        // System.loadLibrary throws UnsatisfiedLinkError if the library is missing from the APK,
        // which would stop start-up before the engine is configured.
        System.loadLibrary("msaoaidsec");
        // A VmPolicy built with no detect calls replaces the VM policy with one that enables no
        // checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Version name stored in AppData for other code to read.
        AppData.VERSION_NAME = "3.1.3.cpc";

        // WSON is switched on for the JS bridge before WXSDKEngine.initialize is called below.
        WXBridgeManager.updateGlobalConfig("wson_on");
        WXEnvironment.setOpenDebugLog(true);
        WXEnvironment.setApkDebugable(true);

        // These custom options are added before initialize, so they are part of the environment
        // the engine starts with.
        WXSDKEngine.addCustomOptions("appGroup", "XinYi");
        WXSDKEngine.addCustomOptions("appName", "BibGold");
        WXSDKEngine.addCustomOptions("externalUserAgent", "AppClient");
        // Masks the size class out of screenLayout: SMALL is 1, NORMAL 2, LARGE 3 and XLARGE 4. A
        // normal phone gives 2 and reports AndroidPhone; LARGE and XLARGE both report AndroidPad.
        if ((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            WXSDKEngine.addCustomOptions("deviceName", "AndroidPad");
        } else {
            WXSDKEngine.addCustomOptions("deviceName", "AndroidPhone");
        }
        WXSDKEngine.addCustomOptions("bundleId", "com.zensarex.app");
        WXSDKEngine.addCustomOptions("docPath", "file:///data/data/com.zensarex.app/file/res/");

        // Adapters must be set on the builder before build(), because the built InitConfig is what
        // initialize receives.
        InitConfig.Builder builder = new InitConfig.Builder()
                .setImgAdapter(new GlideImageAdapter())
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory())
                .setJSExceptionAdapter(new JSExceptionAdapter())
                .setHttpAdapter(new InterceptWXHttpAdapter())
                .setApmGenerater(new ApmGenerator());
        String soSource = "" ;
        if (!TextUtils.isEmpty(soSource)) {
            builder.addNativeLibrary(soSource);
        }

        WXSDKManager.getInstance().setWxConfigAdapter(new DefaultConfigAdapter());

        WXSDKEngine.initialize(this, builder.build());

        // The analyzer and the accessibility adapter are attached to the manager after the engine
        // has been initialized.
        WXSDKManager.getInstance().addWXAnalyzer(new WXAnalyzerDemoListener());
        // 只在开启性能检测面板时打开，关闭面板时请关闭此开关
        WXAnalyzerDataTransfer.isOpenPerformance = false;
        // Set weex render accessibility role adapter
        WXSDKManager.getInstance().setAccessibilityRoleAdapter(new DefaultAccessibilityRoleAdapter());

        //第三方接入
        try {
            // initThirdTools runs before any registration. A WXException from any register call
            // skips every registration after it in this block, because they all share the one try.
            initThirdTools();

            WXSDKEngine.registerComponent("synccomponent", WXComponentSyncTest.class);
            WXSDKEngine.registerComponent("parallax", WXParallax.class);
            WXSDKEngine.registerModule("render", RenderModule.class);
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("syncTest", SyncTestModule.class);
            WXSDKEngine.registerComponent("mask", WXMask.class);
            WXSDKEngine.registerModule("myModule", MyModule.class);
            WXSDKEngine.registerModule("geolocation", GeolocationModule.class);
            WXSDKEngine.registerModule("titleBar", WXTitleBar.class);
            WXSDKEngine.registerModule("wsonTest",WXWsonTestModule.class);
            //加入app的启动动画所需的module
            WXSDKEngine.registerModule("splash", SplashScreenModule.class);
            WXSDKEngine.registerModule("download", OSDownLoadModule.class);
            // Registers the BindingX plugin with the engine alongside the local modules.
            BindingX.register();

            //自定义模块
            WXSDKEngine.registerComponent("media",LiveVideo.class);
            WXSDKEngine.registerComponent("quoteKLineChart",KlineChartView.class);
            WXSDKEngine.registerComponent("fullChart",KlineChartView.class);
            WXSDKEngine.registerComponent("camera",CameraModule.class);
            WXSDKEngine.registerComponent("mediaPlayer",LiveVideo.class);
            WXSDKEngine.registerComponent("proviewImg", PreViewImageView.class);

            WXSDKEngine.registerComponent("chatInput", ChatEdittextView.class);
            WXSDKEngine.registerComponent("chatBox", ChatEdittextView.class);
            WXSDKEngine.registerModule("jpush",JPushModule.class);
            WXSDKEngine.registerModule("firebase",FirebaseModule.class);

            //Weex module 定义
            WXSDKEngine.registerModule("QRCodeModule", QRCodeModule.class);
            WXSDKEngine.registerModule("cookieStorage", CookieModule.class);
            WXSDKEngine.registerModule("mediaplayer", WindowPlayerModule.class);
            WXSDKEngine.registerModule("app", AppModule.class);
            WXSDKEngine.registerModule("imagePicker", ImagePickerModule.class);
            WXSDKEngine.registerModule("tripleDes", TripleDesModule.class);
            WXSDKEngine.registerModule("transfer", TransferModule.class);
            WXSDKEngine.registerModule("fileManager", FileManagerModule.class);
            WXSDKEngine.registerModule("downloadManager", DownloadManager.class);
            //OS Download  modules
            WXSDKEngine.registerModule("osDownload", OSDownLoadModule.class);

            WXSDKEngine.registerModule("OaidHelper", OaidModule.class);
            // Registered only when the build sets INIT_OCPC, so pages in other builds cannot call
            // OcpcModule by name.
            if (BuildConfig.INIT_OCPC){
                WXSDKEngine.registerModule("OcpcModule", OcpcModule.class);
            }
        } catch (WXException e) {
            e.printStackTrace();
        }

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }

    /**
     * Calls SDK methods by name through BaiduActionSingleton.invokeClassMethod. It turns off
     * clipboard reading and logging before init, then sets the activation interval to 30.
     */
    private void initBaiduOCPC() {
        BaiduActionSingleton.getSingleton().invokeClassMethod("enableClip", false);
        BaiduActionSingleton.getSingleton().invokeClassMethod("setPrintLog", false);
        //初始化百度OCPC
        BaiduActionSingleton.getSingleton().invokeClassMethod("init",this,BuildConfig.USER_ACTION_SET_ID,"BAIDU_APP_KEY_PLACEHOLDER");

        BaiduActionSingleton.getSingleton().invokeClassMethod("setActivateInterval",this,30);
    }
    private void initDebugEnvironment(boolean enable, boolean remote, String host) {
        if("DEBUG_SERVER_HOST".equals(host))
            return;

        WXEnvironment.sDebugServerConnectable = enable;
        WXEnvironment.sRemoteDebugMode = remote;
        WXEnvironment.sRemoteDebugProxyUrl = "ws://" + host + ":8088/debugProxy/native";

    }


    private void initThirdTools() {
        /**
         * 第三方初始化，在IndexActivity 初始化之前应该初始化完成
         * */
        AppUtils.initZipFile(this, zipkey);

        String channel = getChannel();
        // channelName is fixed here and is what initUMeng receives, while preInit receives
        // getChannel's result; both values are "cpc".
        AppData.channelName = "cpc";
        AppUtils.setLogEnabled(false);
        AppUtils.preInit(this, UmId, channel);
        //极光推送Debug模式
        JPushInterface.setDebugMode(false);

        // The flag defaults to false, so until it is stored as true, push and analytics stay
        // uninitialized and JPush collection is denied.
        boolean privacyReady = SharedPrefsUtil.getValue("privacyReady", false);
        if (privacyReady) {
            AppUtils.initUMeng(this, UmId, AppData.channelName);
            JCollectionAuth.setAuth(this, true);
            JPushModule.initSDK(this,null);
        } else {
            JCollectionAuth.setAuth(this, false);
        }
        //关闭极光推送自动唤醒功能
        JCollectionAuth.enableAutoWakeup(this, false);
        // Called in both branches and regardless of INIT_OCPC, which controls only whether
        // OcpcModule is registered.
        OcpcModule.initBaiduOCPC(this);
    }

    private String getChannel() {
        String channel = null;
        // The checked literal is non-empty, so this method always returns "cpc".
        if (!TextUtils.isEmpty("cpc")) {
            channel = "cpc";
        } else {
            channel = "android";
        }
        return channel;
    }

}
