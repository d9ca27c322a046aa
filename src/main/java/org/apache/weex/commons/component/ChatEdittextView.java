/*
 * Provides a Weex chat input component: an edit field inside a FrameLayout that shows emoji codes
 * such as ":smile:" as inline images and colours "@name" mentions whose names are in a given list.
 * Text from JS (the value prop, addEmojiValue, setDeleteValue) and from paste goes through
 * getEmojiName and getInsertText. These insert at the cursor and may record insertIndex, which
 * afterTextChanged or the caller uses to put the cursor back after setText rebuilds the spans. The
 * TextWatcher reports "input", "inputHeight" and "selection" events. It also turns a backspace
 * over an emoji code's closing colon or a mention's trailing space into removal of the whole
 * token, and trims text beyond maxLen. The callback, insertIndex and mBeforeText fields are shared
 * by these paths.
 */
package org.apache.weex.commons.component;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXThread;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.richtext.span.CenterImageSpan;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.EmotionData;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.weex.commons.listener.SoftKeyBoardListener;
import org.apache.weex.commons.view.MyEdittext;
import org.json.JSONObject;

/**
 * Prop setters return early while editText is null, so props applied before initComponentHostView
 * has run are dropped rather than stored.
 */
public class ChatEdittextView extends WXComponent<FrameLayout> {
    /**
     * One-shot: whichever path changes the text next invokes it once with the resulting text and
     * then clears it; if no path does, it stays pending for a later change.
     */
    private JSCallback callback; // 内容改变回调
    private MyEdittext editText;
    private InputMethodManager mInputMethodManager;
    /**
     * Matches lowercase letters, digits and underscores between two colons; a match that
     * EmotionData maps to an image becomes one image span.
     */
    public static final String EmojiRep = ":[a-z_0-9]+:"; // 表情转义正则
    public static final String atRep = "@(\\S+)"; // @正则
    public String atColor = "#0d81ff";
    /**
     * Names without the '@'; only matches whose name is in this list are coloured and have the
     * cursor pushed past them.
     */
    private List<String> atPersons = new ArrayList<>(); // 这里是@的人群

    /**
     * Last text reported through the "input" event; onTextChanged uses it to skip repeat reports
     * when a rebuild leaves the text unchanged.
     */
    private String mBeforeText = "";

    /**
     * Cursor position to restore after a mid-text insertion, or -1 for none; getInsertText sets it
     * and afterTextChanged, setValue or setClipboardValue consume it.
     */
    private int insertIndex = -1;

    /**
     * Limit in counted units (see countedLength), not raw characters; the default leaves input
     * effectively unbounded.
     */
    private int maxLen = 9999999;

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData data) {
        super(instance, parent, instanceId, isLazy, data);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public ChatEdittextView(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        FrameLayout root = new FrameLayout(context);
        editText = new MyEdittext(context);
        editText.setTextSize(14); // 字体
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS); // 关闭输入建议
        editText.setSelection(0);

        // Example: text "hi @Tom x" with "Tom" listed gives a match from 3 to 7; a cursor anywhere
        // from 3 to 8 is moved to 8, just past the space, or to 7 if the text ends at the mention.
        editText.setSelectionChangedCallBack(new MyEdittext.onSelectionChanged() {
            @Override
            public void onChange(int selStartIndex, int selEndIndex) {
                // 光标落在@的人范围内时移到其后
                Pattern selectpattern = Pattern.compile(atRep);
                Matcher selectMatcher = selectpattern.matcher(editText.getText());
                while (selectMatcher.find()) {
                    String str = selectMatcher.group().replace("@", "");
                    if (atPersons.contains(str) && selEndIndex >= selectMatcher.start() && selEndIndex <= selectMatcher.end() + 1) { // 这里内容已经在@范围内，操作应为正常输入回车等操作
                        if (selectMatcher.end() + 1 <= editText.getText().length()) { //  避免越界
                            editText.setSelection(selectMatcher.end() + 1);
                        } else {
                            editText.setSelection(selectMatcher.end());
                        }
                    }
                }
            }
        });


        editText.setBackground(null);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextColor(Color.parseColor("#808DA5"));
        // Runs after the default grey so that a "color" style on the component overrides it.
        updateEdittextStyles();

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The context is cast to Activity, so this component must be created with an Activity
        // context. Keyboard height is converted from device pixels to Weex width units before it
        // is sent.
        SoftKeyBoardListener.setListener((Activity) getContext(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                Map<String, Object> keyboard = new HashMap<>(1);
                keyboard.put("isShow", true);
                keyboard.put("height", WXViewUtils.getWebPxByWidth(height));
                fireEvent("keyboard", keyboard);
            }

            @Override
            public void keyBoardHide(int height) {
                Map<String, Object> keyboard = new HashMap<>(1);
                keyboard.put("isShow", false);
                keyboard.put("height", 0);
                fireEvent("keyboard", keyboard);
            }
        });

        // Pasted clipboard text goes through setClipboardValue, so it is inserted at the cursor
        // with emoji and mention spans rebuilt and the maxLen check applied.
        editText.setOnTextMenuClick(new WXEditText.onTextMenuClick() {
            @Override
            public void onPaste() {
                setClipboardValue(getClipboardText());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            String tempText;
            char tempChar;
            int mPreviousLength = 0;//记录改动前输入框的长度


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Snapshot of the text before the change; afterTextChanged reads the deleted
                // character from it.
                tempText = charSequence.toString();
                mPreviousLength = charSequence.length();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The selection event fires on every change, before the unchanged-text check
                // below.
                fireEventSelectionIndex(editText.getSelectionStart());
                if (mBeforeText.equals(charSequence.toString())) {
                    return;
                }
                mBeforeText = charSequence.toString();
                fireEvent("input", charSequence.toString());

                Map<String, Object> inputHeight = new HashMap<>(1);
                // A single line reports height 72; two or more lines report 125.
                if (editText.getLineCount() <= 1) {
                    inputHeight.put("height", 72);
                } else {
                    inputHeight.put("height", 125);
                }
                fireEvent("inputHeight", inputHeight);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // setText moved the cursor to its default position; this restores the spot just
                // after mid-text inserted content and clears the marker so it is used only once.
                if (insertIndex != -1) {
                    editText.setSelection(insertIndex);
                    fireEventSelectionIndex(insertIndex);
                    insertIndex = -1;
                }

                if (mPreviousLength > editable.length()) {
                    // After a one-character backspace the cursor sits where the removed character
                    // was, so that index in the old text gives it; for example, removing ' ' from
                    // "ab c" leaves the cursor at 2 and tempText.charAt(2) is ' '.
                    tempChar = tempText.charAt(editText.getSelectionStart());//当前删除的字符
                    if (tempChar == ' ') {

                        // Rebuilds the pre-deletion text so match indices line up. Example:
                        // backspacing the space in "hi @Tom x" gives "hi @Tomx" with cursor 7; the
                        // rebuilt text matches "@Tom" at 3 to 7, so 3 to 7 is removed, leaving "hi
                        // x".
                        if (deleteAtSpan(getInsertText(editable.toString(), tempChar), editText.getSelectionStart())) {
                            return;
                        }

                    }

                    if (tempChar == ':') {
                        // Proceeds only when the text is now empty or the character before the
                        // cursor is not another colon. Example: backspacing the last ':' of ":ab:"
                        // leaves ":ab" with cursor 3; the rebuilt ":ab:" matches 0 to 4, so 0 to 3
                        // is deleted and the whole code is gone.
                        if (editable.toString().length() == 0
                                || editText.getSelectionStart() - 1 != -1
                                && editable.toString().charAt(editText.getSelectionStart() - 1) != ':') {
                            String insertText = getInsertText(editable.toString(), tempChar);
                            deleteEmojiSpan(insertText, editText.getSelectionStart());
                        }
                        return;
                    }

                } else {
                    // 限制表情变成文字个数
                    int diff = countedLength(editable) - maxLen;
                    if (diff > 0) {
                        for (int i = 0; i < diff; i++) {
                            deleteContent(editText.getText().toString());
                        }

                    }
                }
            }
        });

        root.addView(editText);
        return root;
    }

    /**
     * Focuses the field and asks for the soft keyboard after a 10-second delay posted on the
     * window's decor view.
     */
    private void showKeyboard() {
        Window window = ((Activity) getContext()).getWindow();
        window.getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    editText.requestFocus();
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 10000);
    }

    /**
     * Only the "color" style is applied to the field here; other styles are read elsewhere (line
     * height and font size in setTextViewImg).
     */
    private void updateEdittextStyles() {
        if (getStyles().size() > 0) {
            if (getStyles().containsKey("color")) {
                editText.setTextColor(Color.parseColor(String.valueOf(getStyles().get("color"))));
            }
        }
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(int maxLength) {
        maxLen = maxLength;
    }

    @WXComponentProp(name = "maxLineNum")
    public void setMaxLines(int maxLineNum) {
        if (editText == null) return;
        editText.setMaxLines(maxLineNum);
    }

    @WXComponentProp(name = "selection")
    public void setSelection(int index) {
        if (editText == null) return;
        editText.setSelection(index);
    }

    @WXComponentProp(name = "textColor")
    public void setTextColor(String textColor) {
        if (editText == null) return;
        if (!TextUtils.isEmpty(textColor))
            editText.setTextColor(Color.parseColor(textColor));
    }

    @WXComponentProp(name = "singleline")
    public void setSingleline(boolean singleline) {
        if (editText == null) return;
        editText.setSingleLine(singleline);
    }

    @WXComponentProp(name = "placeholder")
    public void setPlaceholder(String placeholder) {
        if (editText == null) return;
        editText.setHint(placeholder);
    }

    @WXComponentProp(name = "keyboardShow")
    public void setKeyboardShow(Boolean keyboard) {
        if (editText == null) return;
        // The Boolean is unboxed, so a null prop value throws here.
        if (keyboard) {
            // 展示键盘
            showSoftKeyboard();
        } else {
            hideSoftKeyboard();
        }
    }

    // @颜色
    @WXComponentProp(name = "atTextColor")
    public void setAtColor(String color) {
        // Affects only spans built afterwards; mentions already coloured keep their old colour
        // until the text is rebuilt.
        if (editText == null) return;
        atColor = color;
    }

    @WXComponentProp(name = "placeholderColor")
    public void setPlaceholderColor(String textColor) {
        if (editText == null) return;
        if (!TextUtils.isEmpty(textColor))
            editText.setHintTextColor(Color.parseColor(textColor));
    }

    @WXComponentProp(name = "atPersons")
    public void setAtPersons(List<String> persons) {
        this.atPersons = persons;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if (TextUtils.equals(key, "disabled")) {
            if (WXUtils.getBoolean(param, null) != null) {
                Boolean isDisable = WXUtils.getBoolean(param, null);
                if (isDisable == null) return true;
                if (editText == null) return true;
                if (isDisable) {
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setLongClickable(false);
                } else {
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                    editText.setLongClickable(true);
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("timeStamp", System.currentTimeMillis());
                            if (hasFocus) {
                                fireEvent("focus", params);
                            } else {
                                fireEvent("blur", params);
                            }
                        }
                    });
                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("timeStamp", System.currentTimeMillis());
                            fireEvent("click", params);
                        }
                    });
                }
            }
            return true;
        }

        return super.setProperty(key, param);
    }

    /**
     * The size string is converted by WXStyle.getFontSize against the instance viewport width,
     * then applied in pixels. This does not change the style map that sizes emoji images.
     */
    @WXComponentProp(name = "fontSize")
    public void setFontSize(String fontSize) {
        if (getHostView() == null || fontSize == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>(1);
        map.put("fontSize", fontSize);
        float number = WXStyle.getFontSize(map, getInstance().getInstanceViewPortWidth());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, number);
    }

    /**
     * The value is inserted at the cursor into the current text rather than replacing it; for
     * example, "ab" with the cursor at 1 and value "X" becomes "aXb". An empty value clears the
     * field.
     */
    @WXComponentProp(name = "value")
    public void setValue(String value) {
        if (editText == null) return;
        if (TextUtils.equals(editText.getText(), value)) return;
        if (TextUtils.equals("", value)) {
            editText.setText(value);
            editText.setSelection(0);
            return;
        }
        // Returns the whole new text, or the "ISDelete" marker when the value was a delete request
        // that was already performed.
        String insText = getEmojiName(editText.getText().toString(), value);
        if (TextUtils.equals("ISDelete", insText)) {
            return;
        }

        if (countedLength(insText) > maxLen) {
            // An empty insertion returns the current text unchanged, so listeners get the existing
            // text back.
            String text = getEmojiName(editText.getText().toString(), "");
            insertIndex = -1; // nothing is inserted, so no cursor waits to be restored
            fireEvent("input", text);
            return;
        }

        if (callback != null) {
            // The callback gets the full new text, before spans are rebuilt.
            callback.invoke(insText);
            callback = null;
        }
        if (TextUtils.isEmpty(insText)) {
            fireEvent("input", "");
        }
        int index = insertIndex; // afterTextChanged resets insertIndex
        editText.setText(getSpannableString(insText));
        if (index != -1) {
            editText.setSelection(index);
            insertIndex = -1;
        } else {
            // value is non-empty on this path, so the cursor goes to the end of the new text.
            editText.setSelection(value != null ? editText.getText().length() : 0);
        }

    }

    /**
     * Follows the same steps as setValue, except that going over maxLen fires no "input" event.
     */
    private void setClipboardValue(String value) {
        if (TextUtils.equals("", value)) {
            editText.setText(value);
            editText.setSelection(0);
            return;
        }
        String insText = getEmojiName(editText.getText().toString(), value);
        if (TextUtils.equals("ISDelete", insText)) {
            return;
        }
        // The same limit as setValue: over it, the text is left unchanged.
        if (countedLength(insText) > maxLen) {
            insertIndex = -1;
            return;
        }
        if (callback != null) {
            callback.invoke(insText);
            callback = null;
        }

        if (TextUtils.isEmpty(insText)) {
            fireEvent("input", "");
        }

        int index = insertIndex; // afterTextChanged resets insertIndex
        editText.setText(getSpannableString(insText));
        editText.setSelection(index != -1 ? index : editText.getText().length());

    }

    /**
     * The length that maxLen limits: each emoji code counts as one character.
     */
    private int countedLength(CharSequence text) {
        // Example: ":smile:ab" becomes "&ab", which counts as 3.
        return Pattern.compile(EmojiRep).matcher(text).replaceAll("&").length();
    }

    /**
     * Any "@" run near the cursor counts here, whether or not the name is in atPersons. Indices
     * come from newText, but the deletion from the match start up to index is done on the live
     * text.
     */
    private boolean deleteAtSpan(String newText, int index) {
        Pattern selectpattern = Pattern.compile(atRep);
        Matcher selectMatcher = selectpattern.matcher(newText);
        while (selectMatcher.find()) {
            if (index >= selectMatcher.start() && index <= selectMatcher.end()) {
                editText.getText().delete(selectMatcher.start(), index);
                return true;
            }
        }
        return false;
    }

    /**
     * 删除光标所在的表情; returns false, deleting nothing, when the cursor is not in an emoji code
     */
    private boolean deleteEmojiSpan(String newText, int selectionIndex) {
        boolean isContained = false;
        Pattern selectpattern = Pattern.compile(EmojiRep);
        Matcher selectMatcher = selectpattern.matcher(newText);

        while (selectMatcher.find()) {
            if (selectionIndex >= selectMatcher.start() && selectionIndex <= selectMatcher.end()) {
                // Deletes from the code's start up to the cursor in the live text; characters of
                // the code after the cursor stay.
                editText.getText().delete(selectMatcher.start(), selectionIndex);
                isContained = true;
                break;
            }
        }
        return isContained;
    }

    /**
     * value is either plain text or JSON holding face_text. A face_text of "delete" performs one
     * backspace and returns the "ISDelete" marker. A face_text of "null" or empty inserts the raw
     * value instead. A value that is not such JSON is inserted as plain text.
     */
    private String getEmojiName(String insertText, String value) {
        String insText = "";
        try {
            // Any value containing "face_text" or "delete" is parsed as JSON. Plain text such as
            // "delete it" fails to parse and is inserted as is through the catch below. A missing
            // face_text key also throws and falls back the same way.
            if (value.contains("face_text") || value.contains("delete")) {
                JSONObject jsonObject = new JSONObject(value);
                insText = jsonObject.getString("face_text");
                if (TextUtils.equals(insText, "null") || TextUtils.isEmpty(insText)) {
                    insText = getInsertText(insertText, value);
                } else if (TextUtils.equals(insText, "delete")) {
                    deleteContent(insertText);
                    return "ISDelete";
                } else {
                    insText = getInsertText(insertText, insText);
                }
            } else {
                insText = getInsertText(insertText, value);
            }
        } catch (Exception e) {
            Log.e("igold", "Exception:" + e.getMessage());
            insText = getInsertText(insertText, value);
        }

        return insText;

    }

    @JSMethod(uiThread = true)
    public void setDeleteValue(String value, JSCallback callback) {
        this.callback = callback;
        getEmojiName(editText.getText().toString(), value);
    }

    @JSMethod(uiThread = true)
    public void addEmojiValue(String value, JSCallback callback) {
        this.callback = callback;
        setValue(value);
    }

    /**
     * Appends when the cursor is at the end and leaves insertIndex alone; otherwise it inserts at
     * the cursor and records the position just after the insertion. Example: "abcd" with the
     * cursor at 1 and ":x:" gives "a:x:bcd" with insertIndex 4.
     */
    private String getInsertText(String insertText, String value) {
        if (insertText.length() == editText.getSelectionStart()) {  // 从最后开始添加
            insertText += value;

        } else {
            // 需要插入的位置
            insertIndex = editText.getSelectionStart() + value.length();
            insertText = new StringBuilder(insertText).insert(editText.getSelectionStart(), value).toString();
        }
        return insertText;
    }

    /**
     * Re-inserts one deleted character at the cursor to rebuild the pre-deletion text; insertIndex
     * is not touched.
     */
    private String getInsertText(String insertText, char value) {
        insertText = new StringBuilder(insertText).insert(editText.getSelectionStart(), value).toString();
        return insertText;
    }

    private void deleteContent(String text) {

        if (editText.getSelectionStart() != 0) {
            String deletes = text.substring(editText.getSelectionStart() - 1, editText.getSelectionStart());
            if (TextUtils.equals(deletes, ":") && deleteEmojiSpan(text, editText.getSelectionStart())) {

                if (callback == null) return;
                callback.invoke(editText.getText().toString());
                callback = null;
                return;

            } else {
                if (TextUtils.equals(deletes, " ")) {
                    if (deleteAtSpan(text, editText.getSelectionStart() - 1)) {
                        if (callback == null) return;
                        callback.invoke(editText.getText().toString());
                        callback = null;
                        return;
                    }
                }
                editText.getText().delete(editText.getSelectionStart() - 1, editText.getSelectionStart());
                if (callback == null) return;
                callback.invoke(editText.getText().toString());
                callback = null;

            }
        }
    }

    /**
     * update input value
     */
    public void fireEvent(final String type, final String value) {
        if (type != null) {
            final Map<String, Object> params = new HashMap<>(2);
            params.put("value", value);
            params.put("timeStamp", System.currentTimeMillis());

            Map<String, Object> domChanges = new HashMap<>();
            Map<String, Object> attrsChanges = new HashMap<>();
            attrsChanges.put("value", value);
            domChanges.put("attrs", attrsChanges);

            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, domChanges);
        }
    }

    public SpannableString getSpannableString(String content) {
        // Every closing brace becomes a space, not only those that end mentions; for example,
        // "hi{@Tom}" becomes "hi @Tom ".
        content = content.replace("{@", " @");
        content = content.replace("}", " ");
        SpannableString textSpan = new SpannableString(content);
        Pattern p = Pattern.compile(EmojiRep);
        Matcher matcher = p.matcher(textSpan);
        while (matcher.find()) {
            String tempStr = matcher.group();
            // A code with no matching image is left as plain text, because setTextViewImg swallows
            // any failure to load the drawable.
            int imgId = EmotionData.getImgByName(tempStr);
            setTextViewImg(textSpan, imgId, matcher.start(), matcher.end());
        }

        return setStrAt(textSpan);
    }

    private SpannableString setStrAt(SpannableString textSpan) {
        Pattern selectpattern = Pattern.compile(atRep);
        Matcher selectMatcher = selectpattern.matcher(textSpan);
        while (selectMatcher.find()) {
            String str = selectMatcher.group().replace("@", "");
            if (atPersons.contains(str)) {
                // EXCLUSIVE_INCLUSIVE makes text typed directly after the mention take on its
                // colour as well.
                setTextViewColor(textSpan, Color.parseColor(atColor), selectMatcher.start(), selectMatcher.end());
            }
        }
        return textSpan;

    }

    private void setTextViewColor(SpannableString textSpan, int color, int start, int end) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        textSpan.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * SpannableString   setSpan
     *
     * @param textSpan
     * @param resId
     */
    private void setTextViewImg(SpannableString textSpan, int resId, int start, int end) {
        try {
            Drawable drawable = getContext().getResources().getDrawable(resId);
            if (drawable == null) {
                return;
            }
            int size;
            WXStyle style = getStyles();
            int lineHeight = WXStyle.getLineHeight(style, getInstance().getInstanceViewPortWidth());
            if (lineHeight > 0) {
                size = lineHeight;
            } else {
                float fontSize = WXStyle.getFontSize(style, getInstance().getInstanceViewPortWidth());
                if (fontSize > 0) {
                    size = (int) (fontSize * 1.5);
                } else {
                    size = 50;
                }
            }
            drawable.setBounds(0, 0, size, size);//这里设置图片的大小

            CenterImageSpan imageSpan = new CenterImageSpan(drawable);
            textSpan.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {

        }

    }

    /**
     * Focuses the field and shows the keyboard 100 ms later; returns false without scheduling
     * anything when there is no host view yet.
     */
    public boolean showSoftKeyboard() {
        if (getHostView() == null) {
            return false;
        }
        getHostView().postDelayed(WXThread.secure(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }), 100);
        return true;
    }

    public void hideSoftKeyboard() {
        // Hides the keyboard 16 ms later, using the host view's window token; with no host view it
        // does nothing.
        if (getHostView() != null) {
            getHostView().postDelayed(WXThread.secure(new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.hideSoftInputFromWindow(getHostView().getWindowToken(), 0);
                }
            }), 16);
        }
    }

    /**
     * Returns an empty string when there is no clip, the first item has no text, or any exception
     * is thrown (for example, getPrimaryClip returning null).
     */
    public String getClipboardText() {
        String text = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            if (item == null) {
                return "";
            }
            CharSequence sequence = item.getText();
            if (sequence != null) {
                if (sequence.length() > 0) text = sequence.toString();
            }
        } catch (Exception e) {

        }
        return text;
    }

    /**
     * 文本输入触发的event事件
     */
    private void fireEventSelectionIndex(int index) {
        final Map<String, Object> params = new HashMap<>(1);
        params.put("selectionIndex", index);
        fireEvent("selection", params);
    }


}
