/*
 * Turns the LocalNotification Cordova API into calls on the native "notification" channel.
 * Positional JavaScript arguments are mapped to named fields for showing a notification, and an
 * optional id is mapped for cancelling one.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * @Description:  本地消息
 */
@CordovaPluginRegister(pluginName = "LocalNotification")
public class NotificationPlugin extends PluginMappingBase {
    private static final String PLUGIN_CODE = "notification";

    /**
     * Arguments 0 to 5 are required: title, text, auto-cancel flag, disappear time, click action
     * and click parameters. Index 3 is read only when cancelAuto is true. The click parameters
     * object is sent as a JSON string. Indexes 6 and 7 add channelId and channelName when present.
     */
    public void notify(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<String,Object>();
        maps.put("contentTitle",args.getString(0));
        maps.put("contentText",args.getString(1));
        boolean cancelAuto = args.getBoolean(2);
        maps.put("cancelAuto",cancelAuto);
        if(cancelAuto){
            maps.put("disappearTime",args.getLong(3));
        }
        maps.put("clickAction",args.getString(4));
        maps.put("clickActionParams",args.getJSONObject(5).toString());

        if( args.length() >= 7 ){
            maps.put("channelId", args.getString(6));
        }

        if( args.length() >= 8 ){
            maps.put("channelName", args.getString(7));
        }
        executeChannel(PLUGIN_CODE,"notify",maps,callbackContext);
    }

    /**
     * Sends "cancel" with an integer id taken from args[0]. With no arguments the map goes out
     * empty, leaving the native side to decide what an id-less cancel means.
     */
    public void delNotification(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<String,Object>();
        if( args.length() >= 1){
            maps.put("id", args.getInt(0));
        }
        executeChannel(PLUGIN_CODE,"cancel",maps,callbackContext);
    }

}
