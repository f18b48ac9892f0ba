/*
 * Writes values sent from the page to Android's log under one tag at debug, warn or error level,
 * converting each value through JsonParse.processObject first. Every method then acknowledges the
 * callback.
 */
package com.quaviro.nativeplugin.plugins;

import android.util.Log;

import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;

@NativePluginHandlerRegister(pluginName = LoggerPlugin.PLUGIN_CODE)
public class LoggerPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "logger";
    /**
     * Public and not final, so reassigning it changes the tag for all later log calls.
     */
    public static String TAG_CONSOLE = "NativePluginConsole";

    @NativeMethod
    public void debug(Object log, ICallbackContext callbackContext) {
        Log.d(TAG_CONSOLE, JsonParse.processObject(log).toString());
        callbackContext.success();
    }

    @NativeMethod
    public void debug2(Object log, ICallbackContext callbackContext) {
        // Acknowledges without writing anything to the log.
        callbackContext.success();
    }

    @NativeMethod
    public void warn(Object log, ICallbackContext callbackContext) {
        Log.w(TAG_CONSOLE, JsonParse.processObject(log).toString());
        callbackContext.success();
    }

    @NativeMethod
    public void error(Object log, ICallbackContext callbackContext) {
        Log.e(TAG_CONSOLE, JsonParse.processObject(log).toString());
        callbackContext.success();
    }
}
