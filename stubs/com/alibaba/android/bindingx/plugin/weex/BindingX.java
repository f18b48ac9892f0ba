// Stand-in for BindingX's Weex plugin (com.alibaba.android.bindingx; not served here, built on the
// Weex SDK): binds gestures and animations to rendered Weex views. The Weex stand-in renders
// nothing and runs no script, so there is nothing for a binding to drive: registering only notes it.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.utils.WXLogUtils;

public class BindingX {
    public static void register() {
        WXLogUtils.d("BindingX", "no rendering in this build: expression bindings are not available");
    }
}
