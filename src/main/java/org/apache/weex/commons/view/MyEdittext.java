package org.apache.weex.commons.view;

import android.content.Context;

import com.taobao.weex.ui.view.WXEditText;

/**
 * A WXEditText that reports every cursor or selection move.
 */
public class MyEdittext extends WXEditText {

    public interface onSelectionChanged {
        void onChange(int selStartIndex, int selEndIndex);
    }

    private onSelectionChanged selectionChanged;

    public MyEdittext(Context context) {
        super(context);
    }

    public void setSelectionChangedCallBack(onSelectionChanged callBack) {
        selectionChanged = callBack;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before the field is set.
        if (selectionChanged != null) {
            selectionChanged.onChange(selStart, selEnd);
        }
    }
}
