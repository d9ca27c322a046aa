// Stand-in for BindingX's Weex plugin entry: the real one registers its "bindingx" module; no page here uses it.
package com.alibaba.android.bindingx.plugin.weex;

public class BindingX {
    public static void register() {
        // Nothing to register: the stand-in has no BindingX module.
    }
}
