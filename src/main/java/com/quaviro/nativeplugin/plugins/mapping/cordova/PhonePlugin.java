/*
 * Exposes SMS sending and phone dialling to Cordova. Positional arguments are mapped to named
 * fields for the native "phone" channel, and the Cordova and native action names differ.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * @Description:  手机设备功能，含短信，电话拨打等
 */
@CordovaPluginRegister(pluginName = "PhonePlugin")
public class PhonePlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "phone";

    /**
     * Also binds calls not defined here to the native "phone" plugin, the same code the explicit
     * methods use.
     */
    public PhonePlugin() {
        super();
        setNativePluginName("phone");
    }

    /**
     * args[0] is the number and args[1] the message text, sent as the native "sendMessage" action.
     */
    public void sms(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<String,Object>();
        maps.put("phoneNum",args.getString(0));
        maps.put("content",args.getString(1));
        executeChannel(PLUGIN_CODE,"sendMessage",maps,callbackContext);
    }


    /**
     * args[0] is the number to call, sent as the native "call" action.
     */
    public void dial(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<String,Object>();
        maps.put("phoneNum",args.getString(0));

        executeChannel(PLUGIN_CODE,"call",maps,callbackContext);
    }
}
