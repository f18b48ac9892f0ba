/*
 * A Weex component with no behaviour of its own; each of its four constructors passes its
 * arguments unchanged to the matching ComponentTemplateBase constructor.
 */
package com.quaviro.weex.nativeplugin.view;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

public class ComponentTemplate5 extends ComponentTemplateBase {
    /**
     * Every overload mirrors a base signature, so code building components with any of these
     * argument lists can construct this class; removing one breaks such callers.
     */
    public ComponentTemplate5(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public ComponentTemplate5(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public ComponentTemplate5(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public ComponentTemplate5(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }
}
