/*
 * Sets screen orientation from Cordova. A single type string is forwarded as the native
 * "screenRotation" channel's "setOrientation" action.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

@CordovaPluginRegister(pluginName = "RotationPlugin")
public class RotationPlugin extends PluginMappingBase {

    public void setRotation(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        HashMap<String,Object> params = new HashMap<String,Object>();
        // args[0] must be present. Its string is passed as "type" without checking, and the native
        // plugin interprets the value.
        params.put("type",args.getString(0));

        executeChannel("screenRotation", "setOrientation", params, callbackContext);
    }
}
