// Stand-in for the JPush/JCore SDK's JCollectionAuth: the collection consent and auto-wakeup switches, kept per install.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void setAuth(Context context, boolean auth) {
        prefsEdit(context).putBoolean("auth", auth).apply();
    }

    public static void enableAutoWakeup(Context context, boolean on) {
        prefsEdit(context).putBoolean("auto_wakeup", on).apply();
    }

    private static android.content.SharedPreferences.Editor prefsEdit(Context context) {
        return context.getSharedPreferences("cn.jpush.android.sdk", Context.MODE_PRIVATE).edit();
    }
}
