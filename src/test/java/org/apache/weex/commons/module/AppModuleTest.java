/*
 * Drives the "app" Weex module through a live page under Robolectric and checks each reply against
 * what the shadowed Android services recorded. Before each test, start() launches the activity and
 * its page and keeps the shadow application, whose queue of started intents opens() drains one
 * entry at a time. Tests first stage system state (active network, installed packages,
 * permissions, ringer mode, app ops). They then call the module and read back a returned value, an
 * answer in Launch.Answers, or the intent, window flags or download request Android was handed.
 * Some tests change shared state mid-test, such as AppData.channelName, the security manager and
 * permissions.
 */
package org.apache.weex.commons.module;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    /**
     * The "package:" URI of the app's own package, which the settings-screen intents carry as
     * their data.
     */
    private static final String PKG = "package:com.zensarex.app";
    private IndexActivity a;
    private WXSDKInstance page;
    private ShadowApplication app;

    /**
     * Runs before every test, so each test works on a freshly launched activity and page.
     */
    @Before
    public void start() {
        a = Launch.start().get();
        page = Launch.page();
        // The shadow application records every started activity and the granted or denied
        // permissions; opens(), permission() and install checks read and change it.
        app = shadowOf(a.getApplication());
    }

    /**
     * Invokes the named method of the "app" module as the page would, passing the arguments
     * through and returning whatever the module call returns.
     */
    private Object call(String method, Object... args) {
        return page.callModuleMethod("app", method, args);
    }

    /** The intent Android got from the call, its action and data checked. */
    private Intent opens(String action, String data, String method, Object... args) {
        call(method, args);
        // Pops the oldest intent the application recorded, so each opens() must follow exactly the
        // call that started it, or a later check reads a stale intent.
        Intent i = app.getNextStartedActivity();
        // The method name is the assertion message, so a failure inside the loops below says which
        // module method broke.
        assertEquals(method, action, i.getAction());
        assertEquals(method, data, i.getDataString());
        return i;
    }

    /**
     * A negative type stands for no active network (info stays null); any other type installs a
     * connected NetworkInfo of that type, and the "netStatus" entry of getNetWorkStatus's map is
     * returned. For example, -1 gives "NONE" and TYPE_MOBILE gives "WWAN".
     */
    private Object netStatus(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return ((Map<?, ?>) call("getNetWorkStatus")).get("netStatus");
    }

    private void install(String pkg) throws Exception {
        // Registers pkg as installed with one launcher activity named pkg + ".Main", so package
        // lookups and launch-intent lookups both find it; the openMt checks compare against that
        // class name.
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, f);
    }

    @Test
    public void appAndDeviceInfo() throws Exception {
        assertEquals("NONE", netStatus(-1));
        assertEquals("WWAN", netStatus(ConnectivityManager.TYPE_MOBILE));
        // The event list is taken before setNetwork is called, so the event it fires is entry 0;
        // the event names mobile "MOBILE" while getNetWorkStatus names it "WWAN".
        List<Map<String, Object>> events = Launch.events(page);
        call("setNetwork");
        assertEquals("netStatus", events.get(0).get("type"));
        assertEquals("MOBILE", events.get(0).get("net"));
        assertEquals("WIFI", netStatus(ConnectivityManager.TYPE_WIFI));

        install("com.tencent.mobileqq");
        // Three method names answer the same question; each must say true for the installed
        // package and false for one never installed.
        for (String m : new String[]{"isInstallApp", "isExistApp", "isAvilible"}) {
            assertEquals(m, true, call(m, "com.tencent.mobileqq"));
            assertEquals(m, false, call(m, "com.absent.app"));
        }
        assertEquals("3.1.3.cpc", call("bundleVersion"));
        assertEquals("cpc", call("channelName"));
        // With the channel cleared, channelName falls back to "android", while bundleVersion above
        // carried the channel as its suffix.
        AppData.channelName = null;
        assertEquals("android", call("channelName"));
        assertEquals("BibGold", call("getAppName"));
        // Only surrounding spaces are trimmed: "  ab c " becomes "ab c", and the clipboard holds
        // the same text the call returns.
        assertEquals("ab c", call("copyPasteboard", "  ab c "));
        assertEquals("ab c", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // The answer is 1 while notifications are enabled, as they are by default, and 0 once the
        // notification manager reports them disabled.
        assertEquals(1, call("notificationSettingTypes"));
        shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(0, call("notificationSettingTypes"));
        AppOpsManager ops = (AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED for the picture-in-picture op reads as allowed; MODE_IGNORED reads
        // false.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED}) {
            shadowOf(ops).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), a.getPackageName(), mode);
            assertEquals(mode == AppOpsManager.MODE_ALLOWED, call("getPictureInPictureAllowed"));
        }
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The overlay permission and silent mode are toggled in step: on means overlays allowed
        // and a silent ringer, off means neither.
        for (boolean on : new boolean[]{true, false}) {
            ShadowSettings.setCanDrawOverlays(on);
            assertEquals(on, call("isCheckWindowPermission"));
            am.setRingerMode(on ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
            assertEquals(on, call("isSilentMode"));
        }

        // The platform status-bar height in pixels is scaled to a page 750 units wide with integer
        // division; for example, 63 px on a 1080 px screen gives 63 * 750 / 1080 = 43. Both
        // spellings of the method must agree.
        int px = a.getResources().getDimensionPixelSize(a.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(px > 0);
        int web = px * 750 / a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(web, call("getStatusBarHeight"));
        assertEquals(web, call("getStatusbarHeight"));
    }

    @Test
    public void cacheSizeAndClearCacheActOnTheStorageDatabase() throws Exception {
        // Cache size and clearCache both act on the WXStorage database file only.
        File db = a.getDatabasePath("WXStorage");
        // Files.write creates no directories, so the databases folder is made first.
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[7]);
        Launch.Answers answers = new Launch.Answers();
        call("clearCache", answers);
        assertEquals("Success", answers.last());
        assertFalse(db.exists());
        // With the file gone the size is 0, and it is returned as a long; after 5 bytes are
        // written it reads 5, the file's byte length.
        assertEquals(0L, call("getCacheSize"));
        Files.write(db.toPath(), new byte[5]);
        assertEquals(5L, call("getCacheSize"));
    }

    @Test
    public void opensOtherAppsAndScreens() throws Exception {
        // makeCall opens the dialer with the number rather than calling, and sets only
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(FLAG_ACTIVITY_NEW_TASK, opens(Intent.ACTION_DIAL, "tel:10086", "makeCall", "10086").getFlags());
        opens(Intent.ACTION_VIEW, "mqqwpa://im/chat?chat_type=wpa&uin=12345", "openQQ", "12345");
        opens(Intent.ACTION_VIEW, "geo:0,0?q=Paris", "searchMap", "Paris");
        // openMap splits "x,y[,label]": two parts give an empty q, a third part becomes q, and an
        // empty argument starts nothing.
        opens(Intent.ACTION_VIEW, "geo:2.35,48.85?q=", "openMap", "2.35,48.85");
        opens(Intent.ACTION_VIEW, "geo:2.35,48.85?q=Louvre", "openMap", "2.35,48.85,Louvre");
        call("openMap", "");
        assertNull(app.getNextStartedActivity());
        // openEmail starts a chooser; the real SENDTO intent with the mailto address travels
        // inside it as EXTRA_INTENT.
        Intent mail = opens(Intent.ACTION_CHOOSER, null, "openEmail", "a@b.c").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());
        // Each method gets its own URL, so the check proves that each passes its own argument into
        // a VIEW intent.
        for (String m : new String[]{"openAppStore", "openURL", "openStore", "openOsBrowser"}) {
            opens(Intent.ACTION_VIEW, "https://x.test/" + m, m, "https://x.test/" + m);
        }
        opens("android.settings.APPLICATION_DETAILS_SETTINGS", PKG, "openAppSetting");
        opens("android.settings.WIFI_SETTINGS", null, "openAppOSSetting");
        opens("android.settings.PICTURE_IN_PICTURE_SETTINGS", PKG, "openPictureInPictureSetting");
        opens("android.settings.action.MANAGE_OVERLAY_PERMISSION", PKG, "openOSWindowPermission");
        // The overlay screen was also started for a result, with request code 0; it is read from
        // the activity's own for-result queue, not the application's.
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);
        opens("android.settings.MANAGE_UNKNOWN_APP_SOURCES", PKG, "startInstallPermissionSettingActivity");
        assertEquals(2332, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Before the package is installed, each openMt variant opens its store listing; after
        // install() it launches the package's main activity instead.
        for (String n : new String[]{"4", "5"}) {
            String mt = "net.metaquotes.metatrader" + n;
            opens(Intent.ACTION_VIEW, "market://details?id=" + mt, "openMt" + n);
            install(mt);
            assertEquals(mt + ".Main", opens(Intent.ACTION_MAIN, null, "openMt" + n).getComponent().getClassName());
        }

        // With activity checking on, an intent nothing can handle fails to start, so openQQ must
        // show its not-installed toast and record no started activity.
        app.checkActivities(true);
        call("openQQ", "12345");
        assertEquals("应用程序未安装", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void installsThroughTheFileProviderAndDownloadsThroughTheSystem() throws Exception {
        File apk = new File(a.getFilesDir(), "new.apk");
        Files.write(apk.toPath(), new byte[3]);
        // The file under getFilesDir() is exposed through the app's file provider at its "files"
        // path, typed as a package archive, with read permission granted to the installer.
        Intent i = opens(Intent.ACTION_VIEW, "content://com.zensarex.app.fileprovider/files/new.apk", "installApk", apk.getPath());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_GRANT_READ_URI_PERMISSION, i.getFlags());

        // Each downloadApp call enqueues one DownloadManager request; an empty name falls back to
        // the app name "BibGold" for both the title and the file saved as /Download/<title>.apk.
        call("downloadApp", "https://x.test/a.apk", "Gold");
        call("downloadApp", "https://x.test/b.apk", "");
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        String[][] want = {{"https://x.test/a.apk", "Gold"}, {"https://x.test/b.apk", "BibGold"}};
        for (int n = 0; n < 2; n++) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(n));
            assertEquals(want[n][0], r.getUri().toString());
            assertEquals(want[n][1], r.getTitle());
            assertTrue(r.getDestination().toString().endsWith("/Download/" + want[n][1] + ".apk"));
        }
    }

    @Test
    public void exitAppEndsTheProcessWithTheStatus() {
        // A one-element array lets the anonymous security manager write the code; -1 would show
        // that exit was never reached.
        final int[] status = {-1};
        // The manager allows every permission check but records the exit code and throws, so the
        // test JVM keeps running; the catch swallows that throw, and finally removes the manager
        // so later tests are unaffected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            call("exitApp", 3);
        } catch (RuntimeException exitStopped) {
        } finally {
            System.setSecurityManager(null);
        }
        // exitApp passes its argument, 3, straight through as the exit status.
        assertEquals(3, status[0]);
    }

    /** Check: 0 / 3; request: Android's answer, as the activity forwards it, reaches the callback. */
    private void permission(String check, String request, String perm, int code, Object... named) {
        // Flow: with perm denied, check answers result 0 and request asks Android with the given
        // code. The two forwarded results (denied, then granted) answer false and then true. After
        // the grant, request answers true and check answers 3, so the request answers read false,
        // true, true.
        Launch.Answers answers = new Launch.Answers();
        // The callback is appended as the last argument after any named arguments, such as the
        // permission name for requestPermission.
        Object[] args = Arrays.copyOf(named, named.length + 1);
        args[named.length] = answers;
        app.denyPermissions(perm);
        if (check != null) {
            call(check, args);
            // The check's answer is removed, so the list holds only request answers for the
            // comparison below.
            assertEquals(0, ((Map<?, ?>) answers.values.remove(0)).get("result"));
        }
        call(request, args);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(perm, req.requestedPermissions[0]);
        assertEquals(code, req.requestCode);
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED, fed to the activity in that
        // order; the activity must forward each one to the module's pending callback.
        a.onRequestPermissionsResult(code, req.requestedPermissions, new int[]{-1});
        a.onRequestPermissionsResult(code, req.requestedPermissions, new int[]{0});
        app.grantPermissions(perm);
        call(request, args);
        assertEquals(Arrays.asList(false, true, true), answers.values);
        if (check != null) {
            call(check, args);
            assertEquals(3, ((Map<?, ?>) answers.last()).get("result"));
        }
    }

    @Test
    public void permissionsAreCheckedAndTheAnswerReachesTheCallback() {
        // Camera, storage, photos and the named permission use request code 18, and the phone
        // permission uses 19; photos have no check method, hence null.
        permission("getCameraPermission", "isCheckCameraPermission", Manifest.permission.CAMERA, 18);
        permission("getPhonePermission", "isCheckPhonePermission", Manifest.permission.CALL_PHONE, 19);
        permission("getStorgePermission", "isCheckStorgePermission", Manifest.permission.WRITE_EXTERNAL_STORAGE, 18);
        permission(null, "isCheckPhotoPermission", Manifest.permission.READ_MEDIA_IMAGES, 18);
        String named = Manifest.permission.POST_NOTIFICATIONS;
        permission("checkPermission", "requestPermission", named, 18, named);
    }

    @Test
    public void installPermissionIsAnsweredAfterTheSettingsScreenWithWhatTheUserChose() {
        // One callback serves all three calls. While installs are disallowed, the call opens the
        // settings screen with code 2332 and answers only when that screen returns, with whatever
        // canRequestPackageInstalls says at that moment: false, then true. The last call, with
        // installs still allowed, answers true.
        Launch.Answers answers = new Launch.Answers();
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        for (boolean allowed : new boolean[]{false, true}) {
            pm.setCanRequestPackageInstalls(false);
            call("isHasInstallPermissionWithO", answers);
            ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(2332, screen.requestCode);
            pm.setCanRequestPackageInstalls(allowed);
            shadowOf(a).receiveResult(screen.intent, 0, null);
        }
        call("isHasInstallPermissionWithO", answers);
        assertEquals(Arrays.asList(false, true, true), answers.values);
    }

    @Test
    public void stylesTheWindow() {
        Window w = a.getWindow();
        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // showStatusBar takes a boolean or "YES"/"NO": false and "NO" set FLAG_FULLSCREEN, while
        // true and "YES" clear it.
        Object[][] forms = {{false, full}, {true, 0}, {"NO", full}, {"YES", 0}};
        for (Object[] f : forms) {
            call("showStatusBar", f[0]);
            assertEquals(f[1], w.getAttributes().flags & full);
        }
        call("setNavigationBarColor", "#123456");
        assertEquals(Color.parseColor("#123456"), w.getNavigationBarColor());
        int dark = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Styles 1 and 2 both give layout-fullscreen plus stable, and 3 gives a light status bar;
        // running 1, 3, 2 shows that 2 clears the light flag that 3 set.
        int[][] styles = {{1, dark}, {3, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN}, {2, dark}};
        for (int[] s : styles) {
            call("setStatusBarStyle", s[0]);
            assertEquals(s[1], w.getDecorView().getSystemUiVisibility());
        }
        // A colour without '#' is ignored and leaves the status bar colour as it was; the same
        // digits with '#' are applied.
        int before = w.getStatusBarColor();
        call("setStatusBarColor", "654321");
        assertEquals(before, w.getStatusBarColor());
        call("setStatusBarColor", "#654321");
        assertEquals(Color.parseColor("#654321"), w.getStatusBarColor());
    }

    @Test
    public void jwtCodeSignsThePayloadWithTheSecret() {
        // The argument is a JSON string: the payload becomes the claims, timeStamp is the lifetime
        // in seconds, and the secret is trimmed before HMAC-SHA256 signing. So " s3cret " verifies
        // with "s3cret", and 60 gives exp minus iat of 60 000 ms. Unparseable JSON yields "".
        String jwt = (String) call("JWTCode",
                "{\"payload\":{\"uid\":7,\"rate\":1.5},\"timeStamp\":60,\"secret\":\" s3cret \"}");
        DecodedJWT d = JWT.require(Algorithm.HMAC256("s3cret")).build().verify(jwt);
        assertEquals(7, (int) d.getClaim("uid").asInt());
        assertEquals(1.5, d.getClaim("rate").asDouble(), 0);
        assertEquals(60_000, d.getExpiresAt().getTime() - d.getIssuedAt().getTime());
        assertEquals("", call("JWTCode", "{payload"));
    }

    @Test
    public void writeLogAppendsEachLine() throws Exception {
        // Each writeLog appends its message as a line of weexlog.txt on its own thread, so the
        // file is polled every 20 ms for up to 5 s until both lines appear.
        call("writeLog", "first");
        call("writeLog", "second");
        File log = new File(a.getFilesDir(), "weexlog.txt");
        long deadline = System.currentTimeMillis() + 5000;
        List<String> lines = new ArrayList<>();
        while (lines.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            lines = log.exists() ? Files.readAllLines(log.toPath()) : lines;
        }
        Collections.sort(lines); // two writer threads: either may append first
        assertEquals(Arrays.asList("first", "second"), lines);
    }
}
