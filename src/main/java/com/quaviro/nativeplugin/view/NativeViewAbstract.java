/*
 * Base for native views. updateProperties calls each @NativeViewProp method whose name appears in
 * the property map. exec finds the @NativeMethod method for an action through the shared actions
 * cache and calls it with the params and the callback. Both paths use reflection and reach
 * non-public methods and methods in superclasses.
 */
package com.quaviro.nativeplugin.view;

import android.app.Activity;
import android.content.Context;

import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginActionsCache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * 原生视图基类：属性经@NativeViewProp方法设置，方法调用经@NativeMethod方法执行。
 */
public abstract class NativeViewAbstract implements INativeView {
    protected INativeViewChannel nativeViewChannel;
    protected INativePluginChannel nativePluginChannel;

    public NativeViewAbstract(INativeViewChannel nativeViewChannel) {
        this.nativeViewChannel = nativeViewChannel;
        // One channel object fills both fields; the second offers only the base plugin channel
        // type.
        this.nativePluginChannel = nativeViewChannel;
    }

    public Context getContext() {
        return nativePluginChannel.getContext();
    }

    public Activity getActivity() {
        return nativePluginChannel.getActivity();
    }

    @Override
    public void updateProperties(Map<String, Object> props) {
        if (props == null) return;
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                NativeViewProp prop = method.getAnnotation(NativeViewProp.class);
                // A key that is present with a null value still calls the setter, with null.
                if (prop == null || !props.containsKey(prop.name())) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(this, props.get(prop.name()));
                } catch (Throwable e) {
                    // A failing setter is logged and skipped, so the remaining properties are
                    // still applied.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable {
        Method method = PluginActionsCache.getInstance().getActionMethod(getClass(), action);
        if (method == null) {
            throw new RuntimeException(String.format("NativeView:%s , Method %s not found!", getClass().getSimpleName(), action));
        }
        // The argument list is cut or padded to the method's parameter count. Zero parameters get
        // nothing, one gets params, two get params and the callback, and a third gets null.
        Object[] args = Arrays.copyOf(new Object[]{params, callbackContext}, method.getParameterTypes().length);
        // An exception inside the action reaches the caller wrapped in InvocationTargetException.
        method.invoke(this, args);
    }
}
