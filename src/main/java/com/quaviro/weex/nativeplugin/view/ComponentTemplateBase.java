/*
 * Weex component whose host view and behaviour come from a native view that is built on first use.
 * getNativeView looks up the builder bound to the concrete subclass, hands it a channel wrapper
 * tied to this Weex instance, and caches the result. initComponentHostView, setProperty and the
 * JS-callable exec all go through that cached view, so whichever of them runs first triggers the
 * build. The plugin channel is found by instance id in the shared channel list, or is created and
 * initialised when none matches.
 */
package com.quaviro.weex.nativeplugin.view;

import android.content.Context;
import android.view.View;

import com.google.common.base.Function;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewChannelWrapper;
import com.quaviro.weex.nativeplugin.channel.WeexCallbackContext;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Collections;
import java.util.Map;

/**
 * Weex组件模板：按ComponentTemplateAllocatee为本模板类绑定的构造方法创建原生视图，
 * 属性与方法调用转给该原生视图。
 */
public class ComponentTemplateBase extends WXComponent<View> {
    /**
     * Null until getNativeView builds it, and then reused for the life of the component, so
     * subclasses should read it through getNativeView rather than directly.
     */
    protected INativeView nativeView;

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * The builder is keyed by getClass(), so each ComponentTemplateN subclass gets the view bound
     * to it. A subclass with no binding throws on every call, because nothing is cached when the
     * lookup fails.
     */
    protected INativeView getNativeView() {
        if (nativeView == null) {
            Function<INativeViewChannel, INativeView> viewBuilder = ComponentTemplateAllocatee.getViewBuilder(getClass());
            if (viewBuilder == null) {
                throw new RuntimeException("No native view bound to " + getClass().getSimpleName());
            }
            nativeView = viewBuilder.apply(new NativeViewChannelWrapper(findNativePluginChannel()) {
                @Override
                public void fireViewEvent(String eventName, Map<String, Object> params) {
                    // View events leave as global event callbacks on this Weex instance, so
                    // eventName is the name that page code listens on.
                    getInstance().fireGlobalEventCallback(eventName, params);
                }
            });
        }
        return nativeView;
    }

    /**
     * Compares instance ids against every entry in the shared channel list. When nothing matches,
     * a fresh channel is bound to this instance and initialised before it is returned.
     */
    protected WeexNativePluginChannel findNativePluginChannel() {
        String instanceId = getInstance().getInstanceId();
        for (WeexNativePluginChannel channel : WeexNativePluginChannel.weexNativePluginChannels) {
            if (instanceId.equals(channel.mWXSDKInstance.getInstanceId())) {
                return channel;
            }
        }
        WeexNativePluginChannel channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = getInstance();
        channel.init();
        return channel;
    }

    protected View initComponentHostView(Context context) {
        return getNativeView().createView();
    }

    /**
     * Each property is forwarded on its own as a one-entry map. Returning true without calling
     * super leaves no key to the base class's own property handling.
     */
    protected boolean setProperty(String key, Object param) {
        getNativeView().updateProperties(Collections.singletonMap(key, param));
        return true;
    }

    @JSMethod
    public void exec(String action, Object params, JSCallback success, JSCallback error) {
        // Any throwable from building the view or running the action is printed, and its message
        // is passed to the error callback when one was given. Both callbacks reach the view only
        // through WeexCallbackContext.
        try {
            getNativeView().exec(action, params, new WeexCallbackContext(success, error));
        } catch (Throwable e) {
            e.printStackTrace();
            if (error != null) error.invoke(e.getMessage());
        }
    }
}
