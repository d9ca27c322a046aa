package org.apache.weex.commons.module;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.AppData;
import com.taobao.weex.WXSDKInstance;
import com.zensarex.app.IndexActivity;
import com.zensarex.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShortcutModuleTest {

    @Test
    public void addsListsAndDeletesShortcutsWithFileAndDrawableIcons() throws Exception {
        IndexActivity activity = Launch.start().get();
        WXSDKInstance page = Launch.page();
        File file = new File(activity.getCacheDir(), "trade.png");
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        page.callModuleMethod("ShortcutModule", "addShortcuts", JSON.parseArray("[{id:'trade',title:'Trade',icon:'file://"
                + file.getPath() + "'},{id:'news',title:'News',icon:'ic_shortcut'}]"));
        Launch.Answers answers = new Launch.Answers();
        page.callModuleMethod("ShortcutModule", "getShortcuts", answers);
        assertEquals(new HashSet<>(Arrays.asList("trade", "news")), ids(answers.last()));

        Map<String, ShortcutInfo> shortcuts = new HashMap<>();
        for (ShortcutInfo s : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.put(s.getId(), s);
        }
        ShortcutInfo trade = shortcuts.get("trade");
        assertEquals("Trade", trade.getShortLabel().toString());
        assertEquals("trade", trade.getIntent().getStringExtra("shortcut"));
        assertEquals(IndexActivity.class.getName(), trade.getIntent().getComponent().getClassName());
        // The file icon keeps its 30 px width, while the drawable icon comes out 48 px wide.
        assertEquals(30, trade.getIcon().getBitmap().getWidth());
        assertEquals(48, shortcuts.get("news").getIcon().getBitmap().getWidth());

        // Tapped: Android makes a new IndexActivity with the shortcut's intent, whose page hears which.
        List<Object> heard = new ArrayList<>();
        // Every page added to AppData.pushList gets a listener first, so the page of the activity
        // built below reports its events as type + params.
        AppData.pushList = new ArrayList<WXSDKInstance>() {
            @Override
            public boolean add(WXSDKInstance newPage) {
                newPage.addPageEventListener((ref, type, params) -> heard.add(type + params));
                return super.add(newPage);
            }
        };
        Robolectric.buildActivity(IndexActivity.class, trade.getIntent()).setup();
        // The page hears exactly one event: "callApp" with the shortcut's id.
        assertEquals(List.of("callApp{shortcut=trade}"), heard);

        // Deleting by id alone removes "trade" and leaves "news".
        page.callModuleMethod("ShortcutModule", "deleteShortcuts", JSON.parseArray("[{id:'trade'}]"));
        page.callModuleMethod("ShortcutModule", "getShortcuts", answers);
        assertEquals(Collections.singleton("news"), ids(answers.last()));
    }

    private static Set<Object> ids(Object answer) {
        Set<Object> ids = new HashSet<>();
        // getShortcuts answers with a JSONObject[], one object per shortcut.
        for (JSONObject o : (JSONObject[]) answer) {
            ids.add(o.get("id"));
        }
        return ids;
    }
}
