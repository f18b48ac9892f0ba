/*
 * Bare Weex component with no host view or property logic of its own. Each of its four
 * constructors forwards unchanged to the matching WXComponent constructor, so the framework can
 * create it through whichever signature it uses.
 */
package com.quaviro.weex.view_extra;

import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 页面中的"web"组件。
 */
public class WXWebExtra extends WXComponent<View> {
    public WXWebExtra(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public WXWebExtra(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public WXWebExtra(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * type is passed straight to WXComponent, and no value is checked here.
     */
    public WXWebExtra(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }
}
