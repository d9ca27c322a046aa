/*
 * Exposes device, system-settings and app-level helpers to Weex pages as a script-callable module.
 * Each annotated method either returns a value directly or reports through a JSCallback. Most
 * methods take the page context from mWXSDKInstance and then launch system intents or query
 * PackageManager, ConnectivityManager or permission state. Permission and install-permission
 * requests store their callback in the static permissionCallback, and the later
 * onRequestPermissionsResult or onActivityResult answers through it, so only the most recently
 * stored callback across all instances receives a result. The netMap field is reused as the result
 * object by the permission checks and by setNetwork, and clearCache calls getCacheSize itself to
 * set cacheFile before deleting it.
 */
package org.apache.weex.commons.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXViewUtils;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.weex.commons.https.OsDownloadManager;
import org.apache.weex.commons.util.JWTUtils;
import org.apache.weex.commons.util.StatusBarUtils;
import org.apache.weex.commons.view.IToast;


public class AppModule extends WXModule {
    /**
     * Shared result map: the permission-check methods clear it before filling it, setNetwork does
     * not clear it, and each callback is handed this same object.
     */
    private Map<String, Object> netMap = new HashMap<>();
    /**
     * Only its runtime class is used, in JWTCode, so that payload claims are parsed into a
     * HashMap.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Set by getCacheSize to the page storage database file; clearCache reads it only after
     * calling getCacheSize.
     */
    private File cacheFile;
    /**
     * Static, so one slot serves every module instance: each permission or install-permission
     * request overwrites it, and the result handlers below invoke whichever callback was stored
     * last.
     */
    private static JSCallback permissionCallback;
    /**
     * Clipboard service handle, fetched again on every copyPasteboard call.
     */
    private ClipboardManager cmb;

    @WXModuleAnno(runOnUIThread = true)
    public void makeCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)); // 跳转到拨号界面，同时传递电话号码
        // NEW_TASK lets startActivity succeed when the page context is not an Activity;
        // ACTION_DIAL only fills the dialer, so no call permission is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @WXModuleAnno(runOnUIThread = true)
    public void openQQ(String qq) {
        try {
            // If no installed app handles this URI scheme, startActivity throws
            // ActivityNotFoundException, which the catch turns into a toast.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    @JSMethod(uiThread = true)
    public void searchMap(String address) {
        try {
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mWXSDKInstance.getContext().startActivity(mapIntent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    @JSMethod(uiThread = false)
    public Object getNetWorkStatus() {
        ConnectivityManager conn = (ConnectivityManager) mWXSDKInstance.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();  //获取活动的网络信息
        Map<String, Object> netMap = new HashMap<>(); // its own map: other methods fill the field on the UI thread
        // The map is built per call: netStatus is NONE with no active network, WIFI or WWAN for
        // those types, and absent for any other type such as Ethernet, while oldStatus is always a
        // single space.
        if (networkInfo == null) {
            netMap.put("netStatus", "NONE"); // 当网络为空的时候
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netMap.put("netStatus", "WIFI");  //当前是WIFI网络
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netMap.put("netStatus", "WWAN"); //当前是移动网络（流量）
        }
        netMap.put("oldStatus", " ");
        return netMap;
    }

    @WXModuleAnno(runOnUIThread = true)
    public void openEmail(String email) {
        Uri uri = Uri.parse("mailto:" + email);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        mWXSDKInstance.getContext().startActivity(Intent.createChooser(emailIntent, "请选择邮件类应用"));
    }

    @JSMethod(uiThread = false)
    public boolean isInstallApp(String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package;
            // MATCH_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data.
            mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
            return false;
        }
    }

    @JSMethod(uiThread = true)
    public void openMap(String point) {
        // Null or empty input returns at once, so neither an intent nor a toast is produced.
        if (TextUtils.isEmpty(point)) {
            return;
        }
        try {
            // Expects "first,second[,query]", so "30.2,120.1,Cafe" becomes geo:30.2,120.1?q=Cafe.
            // Parts past the third are dropped. Fewer than two parts throw
            // ArrayIndexOutOfBoundsException, which lands in the catch and shows the toast.
            String[] lonLat = point.split(",");
            String url = "geo:" + lonLat[0] + "," + lonLat[1] + "?q=";
            Uri gmmIntentUri;
            if (lonLat.length >= 3) {
                url += lonLat[2];
                gmmIntentUri = Uri.parse(url);
            } else {
                // Without a third part the URI ends in an empty q=.
                gmmIntentUri = Uri.parse(url);
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mWXSDKInstance.getContext().startActivity(mapIntent);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    /**
     * 判断是否安装了指定包名的应用
     *
     * @param packageName 包名
     * @return true 为已安装
     */
    @JSMethod(uiThread = false)
    public boolean isAvilible(String packageName) {
        // Scans the full installed-package list rather than looking up one name; the result is
        // false when the list is null or the name is absent.
        Context context = mWXSDKInstance.getContext();
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        // 将包名逐一取出，加入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    //   版本号
    @JSMethod(uiThread = false)
    public String bundleVersion() {
        return AppData.VERSION_NAME;
    }

    //  检测悬浮窗权限
    @JSMethod(uiThread = false)
    public boolean isCheckWindowPermission() {


        // Only reports whether this app may draw over other apps; nothing is requested here, as
        // openOSWindowPermission opens the settings screen for that.
        if (Settings.canDrawOverlays(mWXSDKInstance.getContext())) {
            return true;
        }
        return false;
    }

    //    打开悬浮窗权限设置
    @JSMethod(uiThread = false)
    public void openOSWindowPermission() {

        // The page context must be an Activity because startActivityForResult is needed; any other
        // context throws ClassCastException. Request code 0 is not matched in onActivityResult, so
        // the outcome is never sent back to script.
        Activity activity = (Activity) mWXSDKInstance.getContext();

        activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName())), 0);
    }

    //cache缓存
    @JSMethod(uiThread = false)
    public long getCacheSize() {

        // Measures the page storage database file named WXStorage: the result is its length in
        // bytes, or 0 when it is missing or not a regular file.
        String path = mWXSDKInstance.getContext().getDatabasePath("WXStorage").getPath();
        // Kept in cacheFile so that clearCache deletes exactly this path.
        cacheFile = new File(path);
        if (cacheFile.exists() && cacheFile.isFile()) {
            return cacheFile.length();
        }
        return 0;
    }

    //   渠道 名称
    @JSMethod(uiThread = false)
    public String channelName() {
        // Falls back to "android" when the channel name is null or empty.
        if (!TextUtils.isEmpty(AppData.channelName)) {
            return AppData.channelName;
        }
        return "android";
    }

    //  安装app
    @JSMethod(uiThread = true)
    public void installApk(String filePath) {
        if (filePath != null) {
            try {
                File apkFile = new File(filePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority must match a FileProvider authority the app declares, and the file
                // must lie in one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException, the catch prints it and no installer opens.
                Uri apkUri = FileProvider.getUriForFile(
                        mWXSDKInstance.getContext(),
                        mWXSDKInstance.getContext().getPackageName() + ".fileprovider",
                        apkFile
                );
                // The read grant lets the package installer open a content URI it could not read
                // on its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception err) {
                    Log.e(getAppName(), "installApk Error: " + err.getMessage());
                }
            }
        }
    }

    // 设备表示
    @JSMethod(uiThread = false)
    public String deviceId(String type) {
        // Selects an identifier through DeviceConfig by type. Any exception, including a null type
        // reaching the switch, is swallowed, and id keeps whatever it held last, starting from the
        // empty string.
        String id = "";
        try {
            switch (type) {
                case "deviceId":
                    id = DeviceConfig.getDeviceId(mWXSDKInstance.getContext().getApplicationContext());
                    break;
                case "imei": // 国际移动设备identity
                    id = DeviceConfig.getImei(mWXSDKInstance.getContext().getApplicationContext());
                    // When DeviceConfig yields nothing, the IMEI is read from TelephonyManager
                    // directly; without phone-state permission this throws SecurityException,
                    // which the catch below absorbs.
                    if (TextUtils.isEmpty(id)) {
                        //代码获取imei
                        @SuppressLint("HardwareIds") String result = ((TelephonyManager) mWXSDKInstance.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        id = result;
                    }
                    break;
                case "aid":
                    id = DeviceConfig.getAndroidId(mWXSDKInstance.getContext().getApplicationContext());
                    break;
                case "oaid":
                    id = DeviceConfig.getOaid(mWXSDKInstance.getContext().getApplicationContext());
                    break;
                case "mac":
                    id = DeviceConfig.getMac(mWXSDKInstance.getContext().getApplicationContext());
                    break;
                case "idfa":
                    id = DeviceConfig.getIdfa(mWXSDKInstance.getContext().getApplicationContext());
                    break;
                // Unknown types try IMEI, then OAID, then IDFA in that order, moving on whenever
                // the previous value is null or empty.
                default:
                    id = DeviceConfig.getImei(mWXSDKInstance.getContext().getApplicationContext());
                    if (id == null || id.equals("")) {
                        id = DeviceConfig.getOaid(mWXSDKInstance.getContext().getApplicationContext());
                    }
                    if (id == null || id.equals("")) {
                        id = DeviceConfig.getIdfa(mWXSDKInstance.getContext().getApplicationContext());
                    }
                    break;
            }
        } catch (Exception e) {

        }

        return id;
    }

    //清除缓存
    @WXModuleAnno(runOnUIThread = true)
    public void clearCache(JSCallback callback) {
        // Called for its side effect of pointing cacheFile at the storage database path.
        getCacheSize();
        if (cacheFile != null) {
            cacheFile.delete();
        }
        // Deletion counts as failed only if the file still exists afterwards, so a file that was
        // already missing reports Success.
        boolean deleteFailed = cacheFile != null && cacheFile.exists();
        if (callback != null) {
            if (deleteFailed) {
                callback.invoke("Failure");
            } else {
                callback.invoke("Success");
            }
        }

    }

    //退出APP
    @JSMethod(uiThread = true)
    public void exitApp(int status) {
        // Ends the whole process with the given status, not just the current page.
        System.exit(status);
    }

    //打开app store
    @WXModuleAnno(runOnUIThread = true)
    public void openAppStore(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(i);
        } catch (Exception e) {
            Toast.makeText(mWXSDKInstance.getContext(), "应用程序未安装", Toast.LENGTH_LONG).show();
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void openURL(String url) {
        // Delegates to openStore, so a URL no app can open shows a toast instead of throwing.
        openStore(url);
    }

    //    打开浏览器
    @WXModuleAnno(runOnUIThread = true)
    public void openOsBrowser(String url) {
        // Unlike openStore, nothing is caught here: a URL no app can open throws from
        // startActivity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    //复制
    @JSMethod(uiThread = false)
    public String copyPasteboard(String copyText) {
        // The text is trimmed both for the clipboard and for the returned value; a null argument
        // throws NullPointerException.
        cmb = (ClipboardManager) mWXSDKInstance.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(copyText.trim());
        return copyText.trim();
    }

    // 下载apk
    private Future<Boolean> submit;

    @JSMethod(uiThread = true)
    public void downloadApp(String url, String title) {
        // A null or empty title falls back to the app label from getAppName.
        if (!TextUtils.isEmpty(title) && title != null) {
            OsDownloadManager.getDownloadInstance().downloadApk(mWXSDKInstance.getContext(), url, title);
        } else {
            OsDownloadManager.getDownloadInstance().downloadApk(mWXSDKInstance.getContext(), url, getAppName());
        }
    }

    // 是否已安装app
    @JSMethod(uiThread = false)
    public boolean isExistApp(String packageName) {
        try {
            // Same lookup as isInstallApp, but every exception is caught and logged before false
            // is returned.
            mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            Log.e(getAppName(), "UtilsModule  isExistApp Error :" + e.getMessage());
            return false;
        }
    }

    // 打开android8.0未知来源安装权限设置
    @JSMethod(uiThread = false)
    public void startInstallPermissionSettingActivity() {
        // Opens the per-app unknown-sources screen with request code 2332, which onActivityResult
        // matches in order to report the new state; the context must be an Activity for the cast
        // below.
        Uri packageURI = Uri.parse("package:" + mWXSDKInstance.getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        if (mWXSDKInstance == null) {
            return;
        }

        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 2332);
    }

    // 检测android 安装权限
    @JSMethod(uiThread = false)
    public void isHasInstallPermissionWithO(JSCallback isHasInstallPermissionWithOCallback) {

        // Stored before branching so that, when the settings screen opens, onActivityResult can
        // still answer this callback later.
        permissionCallback = isHasInstallPermissionWithOCallback;
        // Below Android O there is no per-app install permission to check, so the callback gets
        // true immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isHasInstall = mWXSDKInstance.getContext().getPackageManager().canRequestPackageInstalls();
            if (isHasInstall) {
                permissionCallback.invoke(true);
            } else {
                startInstallPermissionSettingActivity();
            }
        } else {
            permissionCallback.invoke(true);
        }
    }

    @JSMethod(uiThread = false)
    public String getAppName() {
        // Resolves the label resource id of this app. If the label is not a string resource the id
        // is 0, getString throws, and null is returned; many log calls here use this value as
        // their tag.
        String appName = null;
        try {
            PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = mWXSDKInstance.getContext().getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    //   打开WiFi设置
    @JSMethod(uiThread = true)
    public void openAppOSSetting() {
        // Opens the Wi-Fi settings list; openAppSetting is the method that opens this app's
        // details page.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Same lookup as isExistApp, fixed to the one package that openMt4 launches.
     */
    private boolean isInstallMT4() {
        try {
            mWXSDKInstance.getContext().getPackageManager().getApplicationInfo("net.metaquotes.metatrader4", PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            Log.e(getAppName(), "UtilsModule  isInstallMT4 Error :" + e.getMessage());
            return false;
        }
    }

    //动态申请权限
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckCameraPermission(JSCallback callback) {
        // Prompts for CAMERA with request code 18 when it is not yet granted, and the answer
        // arrives later through onRequestPermissionsResult as true or false. When it is already
        // granted, the callback gets true at once.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void getCameraPermission(JSCallback callback) {
        // Reads the state without prompting: result is 0 when CAMERA is not granted and 3 when it
        // is. The shared netMap is cleared first, so this key is the only one sent.
        netMap.clear();
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);
        } else {
            netMap.put("result", 3);
        }
        callback.invoke(netMap);
    }

    // 动态申请权限
    @WXModuleAnno(runOnUIThread = true)
    public void requestPermission(String permissionsString, JSCallback callback) {
        // Same flow as isCheckCameraPermission for any permission name; code 18 is shared with
        // other requests, and the result handler does not tell them apart.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), permissionsString) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{permissionsString}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    // 检测权限
    @WXModuleAnno(runOnUIThread = true)
    public void checkPermission(String permissionsString, JSCallback callback) {
        // Same 0 or 3 result as getCameraPermission for any permission name; an exception, such as
        // one for a null name, is logged and the callback is then never invoked.
        netMap.clear();
        try {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), permissionsString) != PackageManager.PERMISSION_GRANTED) {
                netMap.put("result", 0);
            } else {
                netMap.put("result", 3);
            }
            callback.invoke(netMap);
        } catch (Exception e) {
            Log.e(getAppName(), "检查权限出错 Error :" + e.getMessage());
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    //拨打电话
    public void isCheckPhonePermission(JSCallback callback) {
        // Uses request code 19, but onRequestPermissionsResult ignores the code and answers the
        // stored callback either way.
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.CALL_PHONE}, 19);
        } else {
            permissionCallback.invoke(true);
        }
    }

    @WXModuleAnno(runOnUIThread = true)
    public void getPhonePermission(JSCallback callback) {
        netMap.clear();
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);
        } else {
            netMap.put("result", 3);
        }
        callback.invoke(netMap);
    }

    @WXModuleAnno(runOnUIThread = true)
    //存储权限
    public void getStorgePermission(JSCallback callback) {
        netMap.clear();
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            netMap.put("result", 0);
        } else {
            netMap.put("result", 3);
        }
        callback.invoke(netMap);
    }

    @WXModuleAnno(runOnUIThread = true)
    //存储权限
    public void isCheckStorgePermission(JSCallback callback) {
        permissionCallback = callback;
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    //存储权限
    @WXModuleAnno(runOnUIThread = true)
    public void isCheckPhotoPermission(JSCallback callback) {
        permissionCallback = callback;
        Context context = mWXSDKInstance.getContext().getApplicationContext();
        String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On API 33 and above, the check and the request switch to READ_MEDIA_IMAGES; older
        // versions use WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            writePermission = Manifest.permission.READ_MEDIA_IMAGES; // 安卓13  读取文件权限
        }
        if (ContextCompat.checkSelfPermission(context, writePermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{writePermission},
                    18);
        } else {
            permissionCallback.invoke(true);
        }
    }

    // 打开APP
    @WXModuleAnno(runOnUIThread = true)
    public void openMt4() {
        // Launches the installed app through its launcher intent; otherwise its store details page
        // opens through openStore, which shows a toast if nothing handles market links.
        if (isInstallMT4()) {
            PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("net.metaquotes.metatrader4");
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            String url = "market://details?id=net.metaquotes.metatrader4";
            openStore(url);
        }
    }

    // 打开APP
    @JSMethod(uiThread = false)
    public void openMt5() {
        // Same as openMt4 for another package, using isExistApp for the lookup.
        if (isExistApp("net.metaquotes.metatrader5")) {
            PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("net.metaquotes.metatrader5");
            mWXSDKInstance.getContext().startActivity(intent);
        } else {
            String url = "market://details?id=net.metaquotes.metatrader5";
            openStore(url);
        }
    }

    @JSMethod(uiThread = true)
    public void openStore(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mWXSDKInstance.getContext().startActivity(i);
        } catch (Exception e) {
            IToast.showLong(mWXSDKInstance.getContext(), "应用程序未安装");
        }
    }

    @JSMethod(uiThread = true)
    public void showStatusBar(String status) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        // Only the exact string NO hides the status bar by adding FLAG_FULLSCREEN; any other value
        // clears the flag, and null throws NullPointerException.
        if (status.equals("NO")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name; anything else throws
     * IllegalArgumentException, which is not caught here.
     */
    @JSMethod(uiThread = true)
    public void setNavigationBarColor(String colorString) {
        //获取当前 Activity 的 Window 对象
        Window window = ((Activity) mWXSDKInstance.getContext()).getWindow();
        // 设置导航栏底部的颜色为指定值
        window.setNavigationBarColor(Color.parseColor(colorString));
    }

    @JSMethod(uiThread = true)
    public void showStatusBar(boolean status) {
        // Boolean form of showStatusBar: true shows the bar by clearing FLAG_FULLSCREEN, and false
        // hides it.
        if (status) {
            ((Activity) mWXSDKInstance.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) mWXSDKInstance.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @JSMethod(uiThread = true)
    public void openAppSetting() {
        Intent i = new Intent();
        i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Opens this app's details screen in system settings, addressed by a package: URI built
        // from fromParts.
        i.setData(android.net.Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null));
        mWXSDKInstance.getContext().startActivity(i);
    }

    @JSMethod(uiThread = false)
    public boolean getPictureInPictureAllowed() {
        Context context = mWXSDKInstance.getContext();
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean status = false;
        if (appOpsManager != null) {
            // The short-circuit keeps checkOpNoThrow from running below Android O, where the
            // picture-in-picture op does not exist, so older versions report false.
            status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return status;
    }

    @JSMethod()
    public void openPictureInPictureSetting() {

        Context context = mWXSDKInstance.getContext();
        // Opens picture-in-picture settings for this package; nothing is caught if no screen
        // handles the action.
        context.startActivity(new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + context.getPackageName())));
    }

    @JSMethod(uiThread = false)
    public int notificationSettingTypes() {
        // 通知是否已开启
        boolean areActive = NotificationManagerCompat.from(mWXSDKInstance.getContext()).areNotificationsEnabled();
        // Returns 1 when notifications are enabled for the app and 0 otherwise.
        return areActive ? 1 : 0;
    }

    // 生成JWT
    @JSMethod(uiThread = false)
    public String JWTCode(String data) {
        // Expects JSON with payload (itself a JSON string of claims), timeStamp in seconds and
        // secret. For a timeStamp of 3600, the lifetime passed to createJWT is 3,600,000 ms.
        map.clear();
        String jwtString = "";
        try {
            // A parse failure, a missing timeStamp (getLong returns null and unboxing throws), a
            // missing secret or a signing error is logged, and the empty string is returned.
            JSONObject jsonObject = JSONObject.parseObject(data);
            String payload = jsonObject.getString("payload");
            long ttlMillis = jsonObject.getLong("timeStamp") * 1000;
            String secretString = jsonObject.getString("secret").trim();
            // map.getClass() is HashMap, so the claims are parsed into a HashMap before signing.
            Map claims = JSONObject.parseObject(payload, map.getClass());
            jwtString = JWTUtils.createJWT("jwt", ttlMillis, claims, secretString);
        } catch (Exception e) {
            Log.e(getAppName(), "JWT Error:" + e.getMessage());
        }
        return jwtString;
    }

    @JSMethod(uiThread = true)
    public void setStatusBarStyle(int status) {
        try {
            // Values 1 and 2 set the same flags, drawing content under the status bar. Any other
            // value adds LIGHT_STATUS_BAR for dark icons and drops LAYOUT_STABLE.
            if (status == 1) {
                ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (status == 2) {
                ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            Log.e(getAppName(), "AppModule setStatusBarStyle:" + e.getMessage());
        }
    }

    // 获取statusBar的高度
    @JSMethod(uiThread = false)
    public int getStatusBarHeight() {
        // The raw height in device pixels is scaled to Weex's width-based units by
        // getWebPxByWidth, then truncated to an int.
        float statusBarHeight = StatusBarUtils.getStatusBarHeight(mWXSDKInstance.getContext());
        return (int) WXViewUtils.getWebPxByWidth(statusBarHeight);
    }

    // 获取statusBar的高度
    @JSMethod(uiThread = false)
    public int getStatusbarHeight() {
        // Alias of getStatusBarHeight under the other capitalisation, returning the same scaled
        // value.
        return getStatusBarHeight();
    }

    @JSMethod(uiThread = true)
    public void setStatusBarColor(String color) {
        try {
            // Only values starting with # are applied, while null and other values are ignored
            // silently. A malformed hex value such as "#12" throws inside the try and is logged.
            if (color == null || !color.startsWith("#")) {
                return;
            }
            ((Activity) mWXSDKInstance.getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            ((Activity) mWXSDKInstance.getContext()).getWindow().setStatusBarColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e(getAppName(), "AppModule setStatusBarStyle:" + e.getMessage());
        }
    }

    @JSMethod(uiThread = true)
    public void setNetwork() {
        // Reports the current connection as a global netStatus event, where net is WIFI, MOBILE,
        // or ERROR when neither type is active.
        Activity context = (Activity) mWXSDKInstance.getContext();
        if (context == null) {
            return;
        }
        if (isWifi(mWXSDKInstance.getContext())) {
            // true即是wifi
            netMap.put("net", "WIFI");
        } else if (isMobile(mWXSDKInstance.getContext())) {
            netMap.put("net", "MOBILE");
        } else {
            netMap.put("net", "ERROR");
        }

        // The event goes to the last instance in AppData.pushList; that list must not be empty,
        // because get(-1) would throw.
        WXSDKInstance wx = AppData.pushList.get(AppData.pushList.size() - 1);
        if (wx == null) {
            return;
        }
        wx.fireGlobalEventCallback("netStatus", netMap);
    }

    public boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and its type is WIFI; isMobile below applies
        // the same test for TYPE_MOBILE.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前网络是否是手机网络
     */
    public static boolean isMobile(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }

        return false;
    }

    private static ScheduledExecutorService sExecutor = null; // one pool for every page's module

    @JSMethod(uiThread = false)
    public void writeLog(String data) {
        // Created lazily on the first writeLog call and then reused by every later call.
        if (sExecutor == null) {
            sExecutor = Executors.newScheduledThreadPool(5);
        }
        // The write runs on the pool; its Future is kept in submit, and writeLog returns before
        // the write finishes.
        submit = sExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = false;
                BufferedWriter br = null;
                try {
                    // Each call appends data and then a line break to weexlog.txt in the app's
                    // private files directory.
                    FileWriter fileWriter = new FileWriter(new File(mWXSDKInstance.getContext().getFilesDir(), "weexlog.txt"), true); // true为追加
                    br = new BufferedWriter(fileWriter);
                    br.write(data); // 写入文本内容
                    br.newLine(); // 换行
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    try {
                        if (br != null) {
                            // Closing the BufferedWriter flushes the buffered text and also closes
                            // the FileWriter beneath it.
                            br.close();
                        }
                    } catch (IOException e) {
                        Log.e(getAppName(), "writeLog  Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });
    }

    public interface OnDownloadFinishListener {
        void onFinish(int progress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the unknown-sources screen that isHasInstallPermissionWithO opened.
        if (requestCode == 2332 && permissionCallback != null) {
            // Re-checks canRequestPackageInstalls after the user returns and passes that value to
            // the stored callback, whatever resultCode the settings screen gave.
            permissionCallback.invoke(mWXSDKInstance.getContext().getPackageManager().canRequestPackageInstalls());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so every permission request answers the single stored
        // callback. Only the first grant result counts, and since PERMISSION_GRANTED is 0 and
        // DENIED is -1, a value of 0 or more means granted. An empty result array, as from an
        // interrupted prompt, invokes nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] >= 0 && (permissionCallback != null)) {
                permissionCallback.invoke(true);
            } else {
                if (permissionCallback != null) {
                    permissionCallback.invoke(false);
                }
            }
        }
    }

    // 判断当前手机是否为静音模式
    @JSMethod(uiThread = false)
    public boolean isSilentMode() {
        // Any ringer mode other than normal, so silent or vibrate, counts as silent.
        return ((AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }


}
