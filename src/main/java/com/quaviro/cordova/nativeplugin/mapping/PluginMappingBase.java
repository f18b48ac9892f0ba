/*
 * A Cordova plugin base that first tries to dispatch each action to a matching subclass method
 * that takes a JSONArray and a CallbackContext. When no such method exists, it forwards the call
 * to the native plugin channel under nativePluginName. A forwarded call is packed into a map of
 * code, action and params and sent through the CordovaNativePluginChannel held by the
 * LcCordovaWebView.
 */
package com.quaviro.cordova.nativeplugin.mapping;

import android.text.TextUtils;

import com.quaviro.cordova.core.webview.LcCordovaWebView;
import com.quaviro.cordova.nativeplugin.channel.CordovaNativePluginChannel;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.DataConverter;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.reflect.Reflector;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginMappingBase extends CordovaPlugin {
    protected String nativePluginName;

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        // After logging, the base implementation parses rawArgs into a JSONArray and calls the
        // JSONArray overload below.
        LogPrint.debug(PluginMappingBase.class.getSimpleName(), String.format("plugin:%s,action:%s,rawArgs:%s",this.getClass().getSimpleName(),action, rawArgs));
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            // Looks up a method named after the action with the given JSONArray and
            // CallbackContext parameter types and invokes it with args and callbackContext.
            Reflector.tryGet(this, action + "({0},{1})", new Object[]{args, callbackContext}
                    , new Class[]{
                            JSONArray.class, CallbackContext.class
                    });
        } catch (NoSuchMethodException noSuchMethodException) {
            // Without a native plugin name there is nowhere to forward the call, so the action is
            // reported as not handled.
            if (TextUtils.isEmpty(nativePluginName)) {
                noSuchMethodException.printStackTrace();
                return false;
            }
            Object params = null;
            // Only the first argument is forwarded, and empty args give null params; a first
            // argument that is not a JSON object throws JSONException out of execute, because this
            // line runs outside the try.
            if (args.length() > 0) {
                params = args.getJSONObject(0);
            }
            executeChannel(nativePluginName, action, params, callbackContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any other failure, including one thrown by the invoked method, is sent to JavaScript
            // as a stack message, and execute still returns true.
            callbackContext.error(ExceptionUtil.getStackMessage(throwable));
        }
        return true;
    }

    public void executeChannel(String pluginCode, String action, Object params, CallbackContext callbackContext) {
        try {
            HashMap<String, Object> pluginObj = new HashMap<>();
            pluginObj.put("code", pluginCode);
            pluginObj.put("action", action);
            // DataConverter turns the JSON params into native values before the map reaches the
            // channel.
            pluginObj.put("params", DataConverter.json2native(params));
            // execute
            CordovaNativePluginChannel pluginChannel = (CordovaNativePluginChannel) getNativePluginChannel();
            // Every forwarded call uses the fixed action "exec", and the plugin code and real
            // action travel inside the map.
            pluginChannel.execute("exec",pluginObj,callbackContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            callbackContext.error(ExceptionUtil.getStackMessage(throwable));
        }
    }

    public INativePluginChannel getNativePluginChannel() {
        // Relies on this plugin's webView being an LcCordovaWebView.
        LcCordovaWebView lcCordovaWebView = (LcCordovaWebView) this.webView;
        return lcCordovaWebView.getNativePluginChannel();
    }

    public void setNativePluginName(String nativePluginName) {
        this.nativePluginName = nativePluginName;
    }
}
