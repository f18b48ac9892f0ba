/*
 * Native view for a page: builds its Android view, applies properties the page sets, and runs
 * named actions with a callback.
 */
package com.quaviro.nativeplugin.view;

import android.view.View;

import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.Map;

/**
 * 可嵌入页面的原生视图。
 */
public interface INativeView {
    View createView();

    void updateProperties(Map<String, Object> props);

    void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable;
}
