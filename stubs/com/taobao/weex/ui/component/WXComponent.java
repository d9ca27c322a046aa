// Stand-in for the Weex SDK's WXComponent: a native view on a page; attributes reach its @WXComponentProp setters.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        mInstance = instance;
        mParent = parent;
        mData = data;
    }

    /**
     * This and the next two constructors ignore instanceId, isLazy and type.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy,
                       BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    /** Each attribute goes to the setter annotated @WXComponentProp(name = key), else to setProperty. */
    public void updateProperties(Map<String, Object> props) {
        // Weex tries setProperty before the annotated setter and skips everything when the host
        // view is null; this stub tries the setter first and has no host check.
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            Method setter = null;
            for (Method m : getClass().getMethods()) {
                WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(entry.getKey()) && m.getParameterTypes().length == 1) {
                    setter = m;
                    break;
                }
            }
            if (setter != null) {
                WXUtils.invoke(this, setter, entry.getValue());
            } else {
                setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    protected boolean setProperty(String key, Object param) {
        // Weex's base version handles common keys and returns true for them; this always returns
        // false.
        return false;
    }

    public String getRef() {
        return mData.getRef();
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXStyle getStyles() {
        return mData.getStyles();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params);
    }

    protected void onFinishLayout() {
    }

    public void onActivityDestroy() {
    }
}
