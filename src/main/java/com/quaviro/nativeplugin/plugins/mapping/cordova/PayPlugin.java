/*
 * Forwards payment registration and payment requests to the native "pay" channel. The first
 * argument goes across unchanged, under the same action name.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 支付相关
 */
@CordovaPluginRegister(pluginName = "PayPlugin")
public class PayPlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "pay";

    /**
     * 支付注册
     * @param args   支付注册相关信息
     */
    public void register(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // args[0] must be a JSON object, or getJSONObject throws. The same holds in pay below.
        JSONObject arguments = args.getJSONObject(0);
        executeChannel(PLUGIN_CODE, "register", arguments, callbackContext);
    }

    /**
     * 支付请求
     * @param args 请求信息
     */
    public void pay(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        JSONObject arguments = args.getJSONObject(0);
        executeChannel(PLUGIN_CODE, "pay", arguments, callbackContext);
    }
}
