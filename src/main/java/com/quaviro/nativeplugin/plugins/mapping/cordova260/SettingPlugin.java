/*
 * Maps Cordova-style positional argument arrays for key-value settings onto named actions of the
 * "storage" channel. Each method unpacks args into a map with fixed keys (storage_key,
 * storage_value, storage_default_value, shared_pre_name) and passes it with the callback to the
 * inherited executeChannel. set, get and remove need a key; when args is null or too short they
 * answer with an empty success string and never call the channel. load works with no args at all.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;

public class SettingPlugin extends PluginMappingBase {

    /**
     * Channel code shared by all four actions; executeChannel receives it as the target plugin.
     */
    private final String STORAGE_PLUGIN_CODE = "storage";

    /**
     * Expects [key, value, optional store name]; value is taken as the raw JSON element, so
     * numbers, booleans or nested JSON keep their type.
     */
    public void set(JSONArray args, CallbackContext callbackContext) throws Throwable {
        if(args != null && args.length() >= 2){
            String key = args.getString(0);
            Object value = args.get(1);

            String sharedPreName = null;
            if(args.length() >= 3){
                sharedPreName = args.getString(2);
            }

            Map<String, Object> maps = new HashMap<>();
            maps.put("storage_key", key);
            maps.put("storage_value", value);
            // The name key is put even when it is absent, so the map holds shared_pre_name with a
            // null value; get and remove leave the key out instead.
            maps.put("shared_pre_name", sharedPreName);

            executeChannel(STORAGE_PLUGIN_CODE, "saveSharedPref", maps, callbackContext);
        }else{
            callbackContext.success("");
            return;
        }
    }

    public void get(JSONArray args, CallbackContext callbackContext) throws Throwable {
        if(args != null && args.length() >= 1){
            Map<String, Object> maps = new HashMap<>();
            String key = args.getString(0);
            maps.put("storage_key", key);

            if(args.length() >= 2){
                // The default is read with getString, so a numeric or boolean default reaches the
                // channel as text.
                String defauleValue = args.getString(1);
                maps.put("storage_default_value", defauleValue);
            }

            if(args.length() >= 3){
                maps.put("shared_pre_name", args.getString(2));
            }

            executeChannel(STORAGE_PLUGIN_CODE, "getSharedPref", maps, callbackContext);
        }else{
            callbackContext.success("");
            return;
        }
    }

    public void load(JSONArray args, CallbackContext callbackContext) throws Throwable {
        // With null or empty args the map stays empty and the channel still runs, with no store
        // name given.
        Map<String, Object> maps = new HashMap<>();

        if(args != null && args.length() >= 1){
            maps.put("shared_pre_name", args.getString(0));
        }

        executeChannel(STORAGE_PLUGIN_CODE, "loadAllSharedPrefData", maps, callbackContext);
    }

    public void remove(JSONArray args, CallbackContext callbackContext) throws Throwable {
        if(args != null && args.length() >= 1){
            Map<String, Object> maps = new HashMap<>();
            maps.put("storage_key", args.getString(0));

            if(args.length() >= 2){
                maps.put("shared_pre_name", args.getString(1));
            }

            executeChannel(STORAGE_PLUGIN_CODE, "removeSharedPrefData", maps, callbackContext);
        }else{
            callbackContext.success("");
            return;
        }
    }

}
