/*
 * Converts positional notification arguments into named maps for the native "notification"
 * channel, either posting a status bar message or cancelling one by id.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

/**
 * 手机提醒相关操作
 */
public class NotificationPlugin extends PluginMappingBase {
    private static final String PLUGIN_CODE = "notification";

    /**
     * 在状态栏添加推送消息
     * @param args 参数
     * [contentTitle,contentText,cancelAuto,
     * disappearTime(ms),clickAction,clickActionParams,channelId,channelName]
     */
    public void notify(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        maps.put("contentTitle",args.getString(0));
        maps.put("contentText",args.getString(1));
        boolean cancelAuto = args.getBoolean(2);
        maps.put("cancelAuto",cancelAuto);
        // disappearTime is read only when cancelAuto is true, so args[3] may hold any value
        // otherwise.
        if (cancelAuto) {
            maps.put("disappearTime",args.getLong(3));
        }
        maps.put("clickAction",args.getString(4));
        // The click parameters are sent as a JSON string; args[4] and args[5] are required, and
        // their absence throws.
        maps.put("clickActionParams",args.getJSONObject(5).toString());

        // channelId and channelName are optional trailing arguments and are added only when
        // present.
        if(args.length() >= 7){
            maps.put("channelId", args.getString(6));
        }
        if(args.length() >= 8){
            maps.put("channelName", args.getString(7));
        }

        this.executeChannel(PLUGIN_CODE, "notify", maps, callbackContext);
    }

    /**
     * 取消在状态栏显示的通知消息
     * @param args 参数
     * [id]
     */
    public void delNotification(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<>();
        // Without an id the map stays empty, and the channel's "cancel" action receives no id.
        if(args.length() >= 1){
            maps.put("id", args.getInt(0));
        }

        this.executeChannel(PLUGIN_CODE, "cancel", maps, callbackContext);
    }
}
