// Stand-in for the JPush client SDK's JPushInterface: local part only (per-install tags, alias, mobile number,
// registration id, settings); results posted to the main looper for the manifest's JPushMessageReceiver. No server.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** The action the app's JPushMessageReceiver subclass is declared with. */
    static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** onNotificationSettingsCheck source: checked after opening the settings page. */
    static final int SOURCE_SETTINGS_PAGE = 1;
    static final int MAX_TAGS = 1000;
    private static final Pattern TAG = Pattern.compile("[\\p{L}\\p{N}_\\-@#:]{1,40}");
    private static final String TAG_LOG = "JPushStandIn";

    private static boolean debugMode;
    private static Context connected;

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    /** Makes the registration id once per install and announces it to the app's receivers. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The registration id is made locally from a random UUID: 32 hex digits with dashes
            // removed, cut to 19. The real SDK gets it from JPush's server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        connected = app;
        if (debugMode) {
            Log.d(TAG_LOG, "registered " + id);
        }
        app.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public static void stopPush(Context context) {
        if (connected == context.getApplicationContext()) {
            connected = null;
        }
    }

    public static void resumePush(Context context) {
        init(context);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static boolean getConnectionState(Context context) {
        return connected != null && connected == context.getApplicationContext();
    }

    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        if (tags == null) {
            return valid;
        }
        for (String tag : tags) {
            if (valid.size() >= MAX_TAGS) {
                break;
            }
            if (tag != null && TAG.matcher(tag).matches()) {
                valid.add(tag);
            }
        }
        return valid;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        storeTags(context, sequence, filterValidTags(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(filterValidTags(tags));
        storeTags(context, sequence, filterValidTags(all));
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        if (tags != null) {
            all.removeAll(tags);
        }
        storeTags(context, sequence, all);
    }

    public static void cleanTags(Context context, int sequence) {
        storeTags(context, sequence, new HashSet<String>());
    }

    public static void getAllTags(Context context, int sequence) {
        // Every result in this stub carries error code 0; the real SDK reports failed operations
        // with nonzero codes.
        final JPushMessage m = new JPushMessage(sequence, 0, tags(context), null, null, null);
        deliver(context, (r, c) -> r.onTagOperatorResult(c, m));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (TextUtils.isEmpty(alias)) {
            e.remove("alias");
        } else {
            e.putString("alias", alias);
        }
        e.apply();
        getAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        setAlias(context, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        final JPushMessage m = new JPushMessage(sequence, 0, null, prefs(context).getString("alias", null), null, null);
        deliver(context, (r, c) -> r.onAliasOperatorResult(c, m));
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        prefs(context).edit().putString("mobile", mobileNumber).apply();
        final JPushMessage m = new JPushMessage(sequence, 0, null, null, null, mobileNumber);
        deliver(context, (r, c) -> r.onMobileNumberOperatorResult(c, m));
    }

    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    /** Opens the system page, then reports the setting as it stands to the receiver. */
    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG_LOG, "no notification settings page", e);
        }
        deliver(context, (r, c) -> r.onNotificationSettingsCheck(c, isNotificationEnabled(c) == 1, SOURCE_SETTINGS_PAGE));
    }

    public static void clearNotificationById(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /**
     * This stub only records the opened message locally; the real SDK reports it to JPush.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Set<String> opened = new HashSet<>(prefs(context).getStringSet("opened", Collections.<String>emptySet()));
        opened.add(msgId + ":" + whichPushSDK);
        prefs(context).edit().putStringSet("opened", opened).apply();
    }

    public static void setBadgeNumber(Context context, int count) {
        // This stub only stores the count, clamped at 0; the real SDK sets the launcher badge on
        // devices that support it.
        prefs(context).edit().putInt("badge", Math.max(0, count)).apply();
    }

    public static void setPowerSaveMode(Context context, boolean on) {
        prefs(context).edit().putBoolean("power_save", on).apply();
    }

    public static void setSmartPushEnable(Context context, boolean on) {
        prefs(context).edit().putBoolean("smart_push", on).apply();
    }

    /**
     * This stub only stores a flag; the real SDK turns on its crash-log collection.
     */
    public static void initCrashHandler(Context context) {
        prefs(context).edit().putBoolean("crash_handler", true).apply();
    }

    public static void stopCrashHandler(Context context) {
        prefs(context).edit().putBoolean("crash_handler", false).apply();
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", Collections.<String>emptySet()));
    }

    private static void storeTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        final JPushMessage m = new JPushMessage(sequence, 0, tags, null, null, null);
        deliver(context, (r, c) -> r.onTagOperatorResult(c, m));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.sdk", Context.MODE_PRIVATE);
    }

    private interface Answer {
        void to(JPushMessageReceiver receiver, Context context);
    }

    /** Later, on the main looper: hands the answer to each JPushMessageReceiver the manifest declares. */
    private static void deliver(Context context, final Answer answer) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent filter = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(filter, 0)) {
                try {
                    Class<?> cls = Class.forName(info.activityInfo.name, true, app.getClassLoader());
                    if (JPushMessageReceiver.class.isAssignableFrom(cls)) {
                        answer.to((JPushMessageReceiver) cls.newInstance(), app);
                    }
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG_LOG, "receiver " + info.activityInfo.name, e);
                }
            }
        });
    }
}
