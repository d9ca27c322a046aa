/*
 * Weex component backed by an empty FrameLayout; the constructor passes everything to WXComponent,
 * and initComponentHostView only creates that layout, so it draws no chart itself.
 */
package org.apache.weex.commons.component;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

// Registered component; the first commit calls none of its members.
public class KlineChartView extends WXComponent<FrameLayout> {

    public KlineChartView(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }
}
