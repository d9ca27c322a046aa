// Stand-in for the Weex SDK's WXEditText, with the app maker's text-menu hook (onTextMenuClick).
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.EditText;

public class WXEditText extends EditText {

    public interface onTextMenuClick {
        void onPaste();
    }

    private onTextMenuClick mOnTextMenuClick;

    public WXEditText(Context context) {
        super(context);
    }

    public void setOnTextMenuClick(onTextMenuClick listener) {
        mOnTextMenuClick = listener;
    }

    /**
     * With a listener set, paste is handed to it instead of the default paste.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (mOnTextMenuClick != null
                && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            mOnTextMenuClick.onPaste();
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
