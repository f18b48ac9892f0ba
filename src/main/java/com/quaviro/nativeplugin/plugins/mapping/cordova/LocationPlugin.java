/*
 * Forwards Cordova location requests to a native location plugin. When the caller gives no type,
 * the code picks the Baidu plugin if it is registered and the built-in one otherwise. The chosen
 * type is always sent along with any other options from the first argument.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.text.TextUtils;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonDeparse;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 地址位置相关
 */
@CordovaPluginRegister(pluginName = "LocationPlugin")
public class LocationPlugin extends PluginMappingBase {

    private static final String PLUGIN_CODE = "location";
    private static final String BAIDU_PLUGIN_CODE = "baiduLocationPlugin";

    /**
     * args[0] may be a type string, or an object whose "type" is read and whose other fields are
     * copied into the request. Any other kind of value fails the JSONObject cast.
     */
    public void location(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        Map<String,Object> maps = new HashMap<>();
        String locationType = null;
        if (args.length() >= 1){
            Object firstParam = args.get(0);
            if(firstParam instanceof String){
                locationType = args.getString(0);
            }else{
                JSONObject jsonParam = (JSONObject)firstParam;
                locationType = jsonParam.optString("type");
                maps = JsonDeparse.processJSONObject(jsonParam);
            }
        }

        // With no type given, the choice depends on whether the plugin manager can supply the
        // Baidu plugin. Example: Baidu registered gives "baidu", otherwise "native".
        if(TextUtils.isEmpty(locationType)){
            Object locationPlugin = getNativePluginChannel().getNativePluginManager().tryRequirePluginByRegistMap(BAIDU_PLUGIN_CODE);
            if(locationPlugin == null){
                locationType = "native";
            }else{
                locationType = "baidu";
            }
        }

        maps.put("type",locationType);

        // Only "baidu" routes to the Baidu plugin code. "native" and any other type go to
        // "location", with the type still passed in the map.
        String pluginCode = "location";
        if("baidu".equals(locationType)){
            pluginCode = BAIDU_PLUGIN_CODE;
        }
        executeChannel(pluginCode,"getLocation",maps,callbackContext);
    }

    public void cancelLocation(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // Cancellation always targets the "location" code with no parameters, whatever type the
        // earlier request used.
        executeChannel(PLUGIN_CODE, "cancelLocation", null, callbackContext);
    }
}
