/*
 * Adapts a Cordova CallbackContext to ICallbackContext. When the wrapped context is a
 * CallbackMappingBase, success and error hand the raw message to it so its mapping hooks can
 * transform the message first. Otherwise the message is converted by formatPluginResult and sent
 * directly. formatPluginResult is static and is also used by CallbackMappingBase.
 */
package com.quaviro.cordova.nativeplugin.channel;

import com.alibaba.fastjson.JSON;
import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class CordovaCallbackContext implements ICallbackContext {
    protected CallbackContext callbackContext;

    public CordovaCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void success() {
        this.success(null);
    }

    public void success(Object message) {
        // A CallbackMappingBase is itself a CallbackContext, so this check sends the message
        // through its mapping hooks instead of formatting it here.
        if (this.callbackContext instanceof CallbackMappingBase) {
            CallbackMappingBase mapping = (CallbackMappingBase) this.callbackContext;
            mapping.success(message);
        } else {
            PluginResult pluginResult = formatPluginResult(PluginResult.Status.OK, message);
            this.callbackContext.sendPluginResult(pluginResult);
        }
    }

    public void error() {
        this.error((Object) null);
    }

    public void error(Object message) {
        if (this.callbackContext instanceof CallbackMappingBase) {
            CallbackMappingBase mapping = (CallbackMappingBase) this.callbackContext;
            mapping.error(message);
        } else {
            PluginResult pluginResult = formatPluginResult(PluginResult.Status.ERROR, message);
            this.callbackContext.sendPluginResult(pluginResult);
        }
    }

    public static PluginResult formatPluginResult(PluginResult.Status status, Object message) {
        PluginResult pluginResult;
        if (null == message) {
            // A null message is sent as the integer -1, not as a JavaScript null.
            pluginResult = new PluginResult(status, -1);
        } else {
            // Maps and lists are converted through JsonParse and strings are sent as they are; any
            // other object is serialised to a JSON string by fastjson.
            if (message instanceof Map) {
                pluginResult = new PluginResult(status, JsonParse.processMap((Map<String, Object>) message));
            } else if (message instanceof List) {
                pluginResult = new PluginResult(status, JsonParse.processList((List<Object>) message));
            } else if (message instanceof String) {
                pluginResult = new PluginResult(status, (String) message);
            } else { // Object (parse to json string)
                pluginResult = new PluginResult(status, JSON.toJSONString(message));
            }
        }
        return pluginResult;
    }

}
