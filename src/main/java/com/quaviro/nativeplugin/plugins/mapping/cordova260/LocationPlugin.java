/*
 * Forwards location requests to one of two native channel plugins. Without an explicit type, it
 * picks the Baidu plugin if the plugin manager can load it, and "native" otherwise. Cancellation
 * is always sent to the plain location plugin.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonDeparse;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationPlugin extends PluginMappingBase {
    private static final String PLUGIN_CODE = "location";

    private static final String BAIDU_PLUGIN_CODE = "baiduLocationPlugin";

    /**
     * 获取地理位置
     *
     * @param args            [type] 或 [{type:...}]，未指定时有百度定位插件则用baidu，否则用native
     * @param callbackContext
     */
    public void location(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map<String, Object> maps = new HashMap<String, Object>();
        String locationType = null;
        // args[0] may be a plain type string or an options object; for an object, all of its keys
        // are copied into the request map.
        if(args.length() >= 1) {
            Object arg0 = args.get(0);
            if(arg0 instanceof String)
                locationType = args.getString(0);
            else{
                JSONObject jsonParams = (JSONObject)arg0;
                locationType = jsonParams.optString("type", null);
                maps = JsonDeparse.processJSONObject(jsonParams);
            }
        }
        // An empty or missing type is resolved by asking the plugin registry whether the Baidu
        // plugin is available.
        if(TextUtils.isEmpty(locationType)){
            if(this.getNativePluginChannel().getNativePluginManager().tryRequirePluginByRegistMap(BAIDU_PLUGIN_CODE) == null){
                locationType = "native";
            }else{
                locationType = "baidu";
            }
        }
        maps.put("type", locationType);
        String pluginCode = null;
        // Only the type "baidu" selects the Baidu plugin; any other value, such as "native", goes
        // to "location" with the type passed along.
        if("baidu".equals(locationType)){
            pluginCode = BAIDU_PLUGIN_CODE;
        }else{
            pluginCode = PLUGIN_CODE;
        }
        this.executeChannel(pluginCode, "getLocation", maps, callbackContext);
    }

    /**
     * 取消获取地理位置
     *
     * @param callbackContext
     */
    public void cancelLocation(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // Always sent to "location" with no parameters, even when the request was started through
        // the Baidu plugin.
        this.executeChannel(PLUGIN_CODE, "cancelLocation", null, callbackContext);
    }
}
