/*
 * Starts and stops voice recording through the native "recordVoice" channel. Each call passes the
 * first argument, read by JsonUtil as a JSON object, under the same action name.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:  录音
 */
@CordovaPluginRegister(pluginName = "RecordVoice")
public class RecordVoice extends PluginMappingBase {

    private static final String PLUGIN_CODE = "recordVoice";

    public void recordStart(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // recordStop below reads its parameter the same way. Any further JavaScript arguments are
        // ignored by both methods.
        JSONObject params = JsonUtil.getJSONObject(args,0);
       executeChannel(PLUGIN_CODE,"recordStart",params,callbackContext);
    }

    public void recordStop(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        JSONObject params = JsonUtil.getJSONObject(args,0);
        executeChannel(PLUGIN_CODE,"recordStop",params,callbackContext);
    }
}
