/*
 * Lets an old Cordova plugin class answer actions either with its own methods or by forwarding
 * them to a native plugin. execute looks up, by reflection, a public method named after the action
 * that takes (JSONArray, CallbackContext), and invokes it when found. Otherwise executeChannel
 * packs the plugin code, the action and the converted first argument into a map and runs it as
 * "exec" on the native plugin channel supplied by the Cordova context. Forwarding needs
 * setNativePluginName to be called first; without it, unknown actions are refused.
 */
package com.quaviro.cordova260.nativeplugin.mapping;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.CordovaContext;
import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.DataConverter;
import com.quaviro.utils.exception.ExceptionUtil;

import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 旧版cordova插件到原生插件的映射：action有同名方法(JSONArray, CallbackContext)时调用它，
 * 否则把第一个参数转给nativePluginName插件的同名action。
 */
public class PluginMappingBase extends CordovaPlugin {
    /**
     * Code of the native plugin that receives actions with no matching method; null or empty turns
     * forwarding off.
     */
    protected String nativePluginName;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included, with exactly this
            // parameter list; for example, action "open" needs public void open(JSONArray,
            // CallbackContext).
            method = getClass().getMethod(action, JSONArray.class, CallbackContext.class);
        } catch (NoSuchMethodException e) {
            if (TextUtils.isEmpty(nativePluginName)) {
                // Returning false tells Cordova the action is not handled.
                return false;
            }
            // Only the first argument is forwarded and any further ones are dropped; an empty
            // array forwards null.
            Object params = args.length() > 0 ? args.get(0) : null;
            executeChannel(nativePluginName, action, params, callbackContext);
            return true;
        }
        try {
            method.invoke(this, args, callbackContext);
        } catch (Throwable throwable) {
            // Reflection wraps exceptions thrown by the action method, so the cause is unwrapped
            // to report the method's own error and stack.
            if (throwable instanceof InvocationTargetException) throwable = throwable.getCause();
            throwable.printStackTrace();
            callbackContext.error(ExceptionUtil.getStackMessage(throwable));
        }
        // Returns true even after a failure, because the error has already been sent to the
        // callback.
        return true;
    }

    public void executeChannel(String pluginCode, String action, Object params, CallbackContext callbackContext) {
        try {
            HashMap<String, Object> pluginObj = new HashMap<>();
            pluginObj.put("code", pluginCode);
            pluginObj.put("action", action);
            pluginObj.put("params", DataConverter.json2native(params));
            // The cast requires the channel to be a CordovaNativePluginChannel; any other type
            // throws, and the catch below reports it through the callback.
            CordovaNativePluginChannel pluginChannel = (CordovaNativePluginChannel) getNativePluginChannel();
            pluginChannel.execute("exec", pluginObj, callbackContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            callbackContext.error(ExceptionUtil.getStackMessage(throwable));
        }
    }

    public INativePluginChannel getNativePluginChannel() {
        // Requires the plugin's cordova interface to also be a CordovaContext, or this cast
        // throws.
        return ((CordovaContext) cordova).getNativePluginChannel();
    }

    public void setNativePluginName(String nativePluginName) {
        this.nativePluginName = nativePluginName;
    }
}
