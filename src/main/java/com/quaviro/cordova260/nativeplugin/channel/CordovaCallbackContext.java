/*
 * Adapts a Cordova 2.6.0 CallbackContext to the ICallbackContext interface. Java results are
 * converted into the matching typed success or error call. The static helpers hold the type
 * dispatch, and the instance methods call them only when a context is present.
 */
package com.quaviro.cordova260.nativeplugin.channel;

import com.alibaba.fastjson.JSON;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.List;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.PluginResult;

public class CordovaCallbackContext implements ICallbackContext {
    /**
     * May be null, in which case the instance success and error methods do nothing.
     */
    protected CallbackContext callbackContext;
    public CordovaCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void success() {
        // Goes through the null branch of the static helper, so JavaScript gets a success with no
        // payload.
        success(null);
    }

    @Override
    public void success(Object result) {
        if(callbackContext != null) {
            success(callbackContext, result);
        }
    }

    @Override
    public void error() {
        error(null);
    }

    @Override
    public void error(Object result) {
        if(callbackContext != null) {
            error(callbackContext, result);
        }
    }

    /**
     * Types are checked in order: null, String, Integer, Map, List, Boolean, then anything else. A
     * Long such as 5L is not an Integer, so it falls through and is sent as the JSON string "5".
     */
    public static void success(CallbackContext callbackContext, Object result)
    {
        if(result == null) {
            callbackContext.success();
        } else if(result instanceof String) {
            callbackContext.success((String)result);
        } else if(result instanceof Integer) {
            callbackContext.success((Integer)result);
        } else if(result instanceof Map) {
            callbackContext.success(JsonParse.processMap((Map)result));
        } else if(result instanceof List) {
            callbackContext.success(JsonParse.processList((List)result));
        } else if(result instanceof Boolean) {
            // Booleans are sent through a PluginResult so that JavaScript receives a boolean
            // rather than text.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (Boolean)result));
        } else {
            // Any other object is serialized with fastjson and sent as a string, so JavaScript
            // receives JSON text, not an object.
            callbackContext.success(JSON.toJSONString(result));
        }
    }

    /**
     * Unlike success, there is no List or Boolean branch, so those types reach the fastjson
     * fallback and arrive as strings.
     */
    public static void error(CallbackContext callbackContext, Object result)
    {
        if(result == null) {
            // The cast selects the error(String) overload for a null payload.
            callbackContext.error((String)null);
        } else if(result instanceof String) {
            callbackContext.error((String)result);
        } else if(result instanceof Integer) {
            callbackContext.error((Integer)result);
        } else if(result instanceof Map) {
            callbackContext.error(JsonParse.processMap((Map)result));
        } else {
            callbackContext.error(JSON.toJSONString(result));
        }
    }
}
