/*
 * Builds chatInput and chatBox components on a Weex page and drives their inner EditText, the
 * first child of the host view. The tests check how value updates insert text at the caret and how
 * emoji codes become image spans. They also check how a face_text "delete" or a backspace removes
 * a whole emoji code or mention, and how length limits, paste, keyboard height, focus, click and
 * blur are reported. Page events come from Launch.events, and last picks the newest value of a key
 * for a given event type. create must run first, because set, last and every test use the fields
 * it fills.
 */
package org.apache.weex.commons.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.EditText;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.richtext.span.CenterImageSpan;
import com.zensarex.app.Launch;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ChatEdittextViewTest {

    /**
     * JSON passed to setDeleteValue; as a value update, the same face_text wrapper instead inserts
     * an emoji code.
     */
    private static final String DELETE = "{\"face_text\":\"delete\"}";
    private WXSDKInstance page;
    private List<Map<String, Object>> events;
    private EditText edit;
    private WXComponent chat;

    private void create(String tag, Object... props) {
        Launch.start();
        page = Launch.page();
        events = Launch.events(page);
        chat = page.createComponent(tag, map(props));
        edit = (EditText) ((ViewGroup) chat.getHostView()).getChildAt(0);
    }

    private void set(Object... props) {
        chat.updateProperties(map(props));
    }

    private static Map<String, Object> map(Object... kv) {
        // A LinkedHashMap keeps the props in the order they are written.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Scans every event and overwrites value on each match, so it returns the newest match, or
     * null when no event of that type exists.
     */
    private Object last(String type, String key) {
        Object value = null;
        for (Map<String, Object> e : events) {
            value = type.equals(e.get("type")) ? e.get(key) : value;
        }
        return value;
    }

    @Test
    public void typesAtTheEndAndInTheMiddleAndShowsEmoji() {
        create("chatInput", "value", "abcd");
        assertEquals("abcd", last("input", "value"));
        assertEquals(72, last("inputHeight", "height"));
        assertEquals(4, edit.getSelectionStart());
        // A value update inserts at the caret instead of replacing: with the caret at 2, "XY" goes
        // between "ab" and "cd", and the caret moves past it to 4.
        edit.setSelection(2);
        set("value", "XY");
        assertEquals("abXYcd", edit.getText().toString());
        assertEquals(4, edit.getSelectionStart());

        edit.setSelection(6);
        set("value", "{\"face_text\":\":smile:\"}");
        set("value", ":nope:");
        // The face_text code ":smile:" gets an image span over 6..13, its seven characters; the
        // unknown ":nope:" stays plain text.
        Editable text = edit.getText();
        assertEquals("abXYcd:smile::nope:", text.toString());
        CenterImageSpan[] images = text.getSpans(0, text.length(), CenterImageSpan.class);
        assertEquals(1, images.length);
        assertEquals(6, text.getSpanStart(images[0]));
        assertEquals(13, text.getSpanEnd(images[0]));
        set("value", "");
        set("value", "keep delete");
        // An empty value changes nothing, and "keep delete" is plain text rather than the delete
        // JSON.
        assertEquals("keep delete", edit.getText().toString());
    }

    @Test
    public void deletesWholeEmojiCodesAndNamesOnly() {
        create("chatBox", "atPersons", Arrays.asList("Tom"), "value", "ab:smile:");
        Launch.Answers answers = new Launch.Answers();
        page.callComponentMethod(chat, "setDeleteValue", DELETE, answers);
        // The delete removes ":smile:" as a whole, leaving "ab".
        assertEquals("ab", answers.last());

        set("value", "{@Tom}");
        // The mention is shown as " @Tom ", which brings the text to 8 characters, with the
        // coloured span starting at 3.
        Editable text = edit.getText();
        assertEquals("ab @Tom ", text.toString());
        ForegroundColorSpan colour = text.getSpans(0, 8, ForegroundColorSpan.class)[0];
        assertEquals(0xff0d81ff, colour.getForegroundColor());
        assertEquals(3, text.getSpanStart(colour));
        edit.setSelection(5);
        // A caret placed inside the mention at 5 is moved to its end at 8.
        assertEquals(8, edit.getSelectionStart());
        page.callComponentMethod(chat, "setDeleteValue", DELETE, answers);
        // Deleting at the end removes the whole mention but keeps both of its spaces.
        assertEquals("ab  ", answers.last());

        KeyEvent backspace = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        set("value", "c:");
        // After "c:", backspace removes only the lone colon, since it is not a whole code; after
        // "d:smile:", it removes the whole emoji code.
        edit.dispatchKeyEvent(backspace);
        assertEquals("ab  c", edit.getText().toString());
        set("value", "d:smile:");
        edit.dispatchKeyEvent(backspace);
        assertEquals("ab  cd", edit.getText().toString());
    }

    @Test
    public void limitsLengthPastesAndReportsKeyboardFocusAndClicks() {
        create("chatInput", "maxLength", 3, "maxLineNum", 5, "disabled", false, "value", "a:smile:");
        assertEquals(5, edit.getMaxLines());
        set("value", "bc");
        // With maxLength 3, "a:smile:" counts as 2 units (the emoji code counts as one), so adding
        // "bc" would make 4 and is refused; "z" then fills the limit, and "y" is dropped.
        assertEquals("a:smile:", last("input", "value"));
        edit.getText().append("z");
        edit.getText().append("y");
        assertEquals("a:smile:z", edit.getText().toString());

        set("value", "", "maxLength", 99);
        set("value", "hi");
        edit.setSelection(1);
        ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "P:smile:"));
        edit.onTextContextMenuItem(android.R.id.paste);
        // Pasting at caret 1 inserts the clip and leaves the caret after it, at 1 + 8 = 9.
        assertEquals("hP:smile:i", edit.getText().toString());
        assertEquals(9, edit.getSelectionStart());
        edit.setSelection(10);
        edit.onTextContextMenuItem(android.R.id.paste);
        // The caret moves from the end at 10 to 18 after the 8-character paste.
        assertEquals(18, edit.getSelectionStart());
        set("maxLength", 7);
        edit.onTextContextMenuItem(android.R.id.paste);
        // With maxLength 7, the text h, P, emoji, i, P, emoji counts 6 units; one more paste would
        // add 2 more, so it is refused.
        assertEquals("hP:smile:iP:smile:", edit.getText().toString());

        ((ViewGroup) page.getContainerView()).addView(chat.getHostView());
        ViewTreeObserver observer = edit.getRootView().getViewTreeObserver();
        // One layout pass before the display shrinks and one after let the component measure the
        // 320 px drop.
        observer.dispatchOnGlobalLayout();
        Display display = ShadowDisplay.getDefaultDisplay();
        shadowOf(display).setHeight(display.getHeight() - 320); // the keyboard shows
        observer.dispatchOnGlobalLayout();
        // The keyboard height is reported in 750-wide units: 320 × 750 divided by the display
        // width in pixels.
        assertEquals(320f * 750 / display.getWidth(), last("keyboard", "height"));

        events.clear();
        edit.requestFocus();
        edit.performClick();
        edit.clearFocus();
        // Focus, click and blur are reported in the order they happened.
        assertEquals("focus click blur", events.get(0).get("type") + " " + events.get(1).get("type") + " "
                + events.get(2).get("type"));
        set("disabled", true);
        // Setting disabled makes the EditText unfocusable.
        assertFalse(edit.isFocusable());
    }
}
