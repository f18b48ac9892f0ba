/*
 * Forwards the start and stop of voice recording to the native "recordVoice" channel. Each method
 * passes the first argument object unchanged under a channel action of the same name, so the
 * channel tracks the recording state between the two calls.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 录音模块
 */
public class RecordVoice extends PluginMappingBase {
    private static final String PLUGIN_CODE = "recordVoice";


    /**
     * 录音开始
     * @param args 参数
     *             [录音参数对象]
     * @param callbackContext
     */
    public void recordStart(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // Read through JsonUtil instead of args.getJSONObject, which would throw JSONException on
        // a missing or non-object argument.
        JSONObject params = JsonUtil.getJSONObject(args, 0);
        this.executeChannel(PLUGIN_CODE, "recordStart", params, callbackContext);
    }

    /**
     * 录音停止
     * @param args 参数
     *             [录音参数对象]
     * @param callbackContext
     */
    public void recordStop(JSONArray args, CallbackContext callbackContext) throws Throwable {
        JSONObject params = JsonUtil.getJSONObject(args, 0);
        this.executeChannel(PLUGIN_CODE, "recordStop", params, callbackContext);
    }
}
