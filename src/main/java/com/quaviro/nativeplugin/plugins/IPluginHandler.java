/*
 * One loaded plugin: exec runs a named action with its parameters, and destroy is its teardown
 * hook.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.channel.ICallbackContext;

public interface IPluginHandler {
    void exec(String action, Object params, ICallbackContext callbackContext) throws Throwable;

    void destroy();
}
