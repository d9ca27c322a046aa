/*
 * Manages the app's dynamic launcher shortcuts from script code. Shortcuts are added from objects
 * holding id, title and icon, removed by id, and the current ids are listed. Each shortcut opens
 * the app's launch activity with its id attached, and its icon comes either from a file path or
 * from a drawable resource name converted to a bitmap by drawableToBitmap. Every entry point is a
 * no-op below API 25, except getShortcuts, which then answers with an empty array.
 */
package org.apache.weex.commons.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备快捷方式
 */
public class ShortcutModule extends WXModule {
    /**
     * Returns a BitmapDrawable's own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size. A drawable with no intrinsic size reports -1, which
     * createBitmap rejects.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @JSMethod
    public void addShortcuts(JSONObject[] datas) {
        // Dynamic shortcuts exist only from API 25 (N_MR1), so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = mWXSDKInstance.getContext();
            ShortcutManager shortcutManager = ContextCompat.getSystemService(context, ShortcutManager.class);
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            for (JSONObject d : datas) {
                // Each shortcut launches the app's own launch activity with the shortcut id as the
                // "shortcut" extra, so the app can tell which shortcut was tapped.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("shortcut", d.getString("id"));
                    String icon = d.getString("icon");
                    Bitmap bitmap;
                    if (icon.startsWith("file:///")){
                        bitmap = BitmapFactory.decodeFile(icon.replace("file:///","/"));
                    }else{
                        Resources resources = context.getResources();
                        String packageName = context.getPackageName();
                        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
                        // Resources.NotFoundException.
                        int resId = resources.getIdentifier(icon,"drawable",packageName);
                        Drawable drawable = resources.getDrawable(resId,null);
                        bitmap = drawableToBitmap(drawable);
                    }
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(context, d.getString("id"))
                            .setShortLabel(d.getString("title"))
                            .setLongLabel(d.getString("title"))
                            .setIcon(Icon.createWithBitmap(bitmap))
                            .setIntent(intent)
                            .build();
                    shortcuts.add(shortcut);
                } else {
                    // Without a launch intent no shortcut is built. Because the intent is the same
                    // for every entry, the list stays empty, and setDynamicShortcuts then removes
                    // all existing dynamic shortcuts.
                    break;
                }
            }
            if (shortcutManager != null) {
                // Replaces the whole dynamic set, so any shortcut not in datas is removed.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    @JSMethod
    public void deleteShortcuts(JSONObject[] datas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = mWXSDKInstance.getContext();
            ShortcutManager shortcutManager = ContextCompat.getSystemService(context, ShortcutManager.class);
            List<String> shortcuts = new ArrayList<>();
            for (JSONObject d : datas) {
                shortcuts.add(d.getString("id"));
            }
            if (shortcutManager != null) {
                shortcutManager.removeDynamicShortcuts(shortcuts);
            }
        }
    }

    @JSMethod
    public void getShortcuts(JSCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = mWXSDKInstance.getContext();
            ShortcutManager shortcutManager = ContextCompat.getSystemService(context, ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            if (shortcutManager != null) {
                shortcutInfos = shortcutManager.getDynamicShortcuts();
            }
            JSONObject[] datas = new JSONObject[shortcutInfos.size()];
            for (int i = 0; i < shortcutInfos.size(); i++) {
                JSONObject data = new JSONObject();
                data.put("id", shortcutInfos.get(i).getId());
                datas[i] = data;
            }
            if (callback != null) {
                callback.invoke(datas);
            }
        } else {
            if (callback != null) {
                callback.invoke(new JSONObject[0]);
            }
        }
    }
}
