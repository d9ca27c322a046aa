// Stand-in for the Weex SDK's WXSDKManager: live instances by id, component events, the adapters set on it.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;
import com.taobao.weex.adapter.IWXConfigAdapter;
import com.taobao.weex.performance.IWXAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new HashMap<>();
    private final List<IWXAnalyzer> mAnalyzers = new ArrayList<>();
    private IWXConfigAdapter mConfigAdapter;
    private IWXAccessibilityRoleAdapter mRoleAdapter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(String instanceId) {
        mInstances.remove(instanceId);
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return mInstances.get(instanceId);
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params) {
        WXSDKInstance instance = mInstances.get(instanceId);
        if (instance != null) {
            instance.dispatchEvent(ref, type, params);
        }
    }

    /**
     * domChanges is dropped, so the event reaches only the Java page listeners. No script sees it.
     */
    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params,
                          Map<String, Object> domChanges) {
        fireEvent(instanceId, ref, type, params);
    }

    /**
     * This adapter, the role adapter and the analyzers are only stored, with no getter, so nothing
     * here consults them, unlike real Weex.
     */
    public void setWxConfigAdapter(IWXConfigAdapter adapter) {
        mConfigAdapter = adapter;
    }

    public void setAccessibilityRoleAdapter(IWXAccessibilityRoleAdapter adapter) {
        mRoleAdapter = adapter;
    }

    public void addWXAnalyzer(IWXAnalyzer analyzer) {
        mAnalyzers.add(analyzer);
    }
}
