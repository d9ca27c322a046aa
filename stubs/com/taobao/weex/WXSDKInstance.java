// Stand-in for the Weex SDK's WXSDKInstance: one page. No script engine; the page side calls modules and components directly.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class WXSDKInstance {

    public interface PageEventListener {
        void onEvent(String ref, String type, Map<String, Object> params);
    }

    private static int sNextId = 1;
    private static int sNextRef = 1;

    private final Context mContext;
    private final String mInstanceId;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private final List<PageEventListener> mPageListeners = new CopyOnWriteArrayList<>();
    private IWXRenderListener mRenderListener;
    private View mContainerView;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId++);
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    /**
     * This is always 750 here. Weex returns the instance's own viewport width, which is 750 only
     * by default.
     */
    public int getInstanceViewPortWidth() {
        return 750;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Runs no script: gives the page a blank root and reports it rendered.
     */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData) {
        // The page name, template, options and init data are ignored. The size reported to
        // onRenderSuccess is the whole display in pixels, not a laid-out page.
        mContainerView = new FrameLayout(mContext);
        if (mRenderListener != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            mRenderListener.onViewCreated(this, mContainerView);
            mRenderListener.onRenderSuccess(this, dm.widthPixels, dm.heightPixels);
        }
    }

    public View getContainerView() {
        return mContainerView;
    }

    public void addPageEventListener(PageEventListener listener) {
        mPageListeners.add(listener);
    }

    /**
     * The event goes to the Java page listeners with a null ref, instead of to the page script's
     * globalEvent listeners.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        dispatchEvent(null, eventName, params);
    }

    void dispatchEvent(String ref, String type, Map<String, Object> params) {
        for (PageEventListener listener : mPageListeners) {
            listener.onEvent(ref, type, params);
        }
    }

    /**
     * As a page script would: the module registered as moduleName (made once per instance) runs its
     * @JSMethod named method on this thread, with args coerced to its parameter types.
     */
    public Object callModuleMethod(String moduleName, String method, Object... args) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<?> clazz = WXSDKEngine.getModuleClass(moduleName);
            if (clazz == null) {
                throw new IllegalArgumentException("No module registered as " + moduleName);
            }
            module = (WXModule) WXUtils.newInstance(clazz, new Class<?>[0]);
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return WXUtils.invoke(module, findMethod(module, method, args), args);
    }

    public WXComponent createComponent(String tag, Map<String, Object> attrs) {
        Class<?> clazz = WXSDKEngine.getComponentClass(tag);
        if (clazz == null) {
            throw new IllegalArgumentException("No component registered as " + tag);
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(sNextRef++), tag, null);
        WXComponent component = (WXComponent) WXUtils.newInstance(clazz,
                new Class<?>[]{WXSDKInstance.class, WXVContainer.class, BasicComponentData.class}, this, null, data);
        mComponents.add(component);
        component.createView();
        if (attrs != null) {
            component.updateProperties(attrs);
        }
        return component;
    }

    public Object callComponentMethod(WXComponent component, String method, Object... args) {
        return WXUtils.invoke(component, findMethod(component, method, args), args);
    }

    /**
     * Among the annotated methods of that name, prefers the one whose parameter count and types fit args.
     */
    private static Method findMethod(Object target, String name, Object[] args) {
        int n = args == null ? 0 : args.length;
        Method best = null;
        int bestScore = -1;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name)
                    || !(m.isAnnotationPresent(JSMethod.class) || m.isAnnotationPresent(WXModuleAnno.class))) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            int score = types.length == n ? 100 : 0;
            for (int i = 0; i < Math.min(n, types.length); i++) {
                if (WXUtils.isExact(args[i], types[i])) {
                    score++;
                }
            }
            if (score > bestScore) {
                best = m;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("No @JSMethod " + name + " on " + target.getClass().getName());
        }
        return best;
    }

    private void eachModule(Consumer<WXModule> action) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            action.accept(module);
        }
    }

    public void onActivityCreate() {
        eachModule(WXModule::onActivityCreate);
    }

    public void onActivityStart() {
        eachModule(WXModule::onActivityStart);
    }

    public void onActivityResume() {
        eachModule(WXModule::onActivityResume);
    }

    public void onActivityPause() {
        eachModule(WXModule::onActivityPause);
    }

    public void onActivityStop() {
        eachModule(WXModule::onActivityStop);
    }

    public void onActivityDestroy() {
        eachModule(WXModule::onActivityDestroy);
        for (WXComponent component : new ArrayList<>(mComponents)) {
            component.onActivityDestroy();
        }
        WXSDKManager.getInstance().removeInstance(mInstanceId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        eachModule(m -> m.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        eachModule(m -> m.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
