// Stand-in for the Weex SDK's WXStyle: a component's style map, with font size and line height in device px.
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WXStyle extends HashMap<String, Object> {

    /** "fontSize" (web px, default 32) scaled to device px for the viewport. */
    public static int getFontSize(Map<String, Object> style, int viewport) {
        float size = parse(style == null ? null : style.get("fontSize"));
        return (int) WXViewUtils.getRealPxByWidth(Float.isNaN(size) ? 32 : size, viewport);
    }

    /** "lineHeight" scaled to device px, or -1 when absent. */
    public static int getLineHeight(WXStyle style, int viewport) {
        float height = parse(style == null ? null : style.get("lineHeight"));
        return Float.isNaN(height) ? -1 : (int) WXViewUtils.getRealPxByWidth(height, viewport);
    }

    private static float parse(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value == null ? Float.NaN : Float.parseFloat(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
