// Stand-in for the Weex SDK's BasicComponentData: a component's ref, tag and styles.
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXStyle;

public class BasicComponentData {
    private final String mRef;
    private final String mComponentType;
    private final WXStyle mStyles = new WXStyle();

    /**
     * parentRef is dropped here; Weex keeps it for getParentRef().
     */
    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public WXStyle getStyles() {
        return mStyles;
    }
}
