/*
 * Maps the JavaScript-facing Setting plugin's set, get, load and remove calls onto the native
 * storage channel's shared-preference actions. Each method copies its positional arguments into a
 * map under fixed keys (storage_key, storage_value, storage_default_value, shared_pre_name). It
 * then passes that map, with the caller's callback, to executeChannel, so the native side replies
 * to JavaScript directly. No state is kept between calls.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

@CordovaPluginRegister(pluginName = "Setting")
public class SettingPlugin extends PluginMappingBase {

    /**
     * Channel code naming the native storage plugin; all four methods route through it.
     */
    private final String STORAGE_PLUGIN_CODE = "storage";

    public void set(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // Fewer than two arguments, or a null array, reports success with an empty string rather
        // than an error, so the call quietly does nothing.
        if (args != null && args.length() >= 2) {
            String key = args.getString(0);
            // The value keeps its raw JSON type, so numbers and booleans reach the native side
            // unconverted.
            Object value = args.get(1);
            String sharedPreName = null;
            if(args.length() >= 3) {
                sharedPreName = args.getString(2);
            }
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("storage_key", key);
            maps.put("storage_value", value);
            // Unlike get and remove, this map always holds the preference-file key, mapped to null
            // when no third argument is given.
            maps.put("shared_pre_name", sharedPreName);
            executeChannel(STORAGE_PLUGIN_CODE, "saveSharedPref", maps, callbackContext);
        } else {
            callbackContext.success("");
        }
    }

    public void get(JSONArray args, final CallbackContext callbackContext) throws Throwable {
        if (args != null && args.length() >= 1) {
            Map<String, Object> maps = new HashMap<String, Object>();
            String key = args.getString(0);
            maps.put("storage_key", key);
            // The optional second argument is the default value, read as a string; when absent the
            // key is left out of the map entirely.
            if (args.length() >= 2) {
                String defaultValue = args.getString(1);
                maps.put("storage_default_value", defaultValue);
            }
            if (args.length() >= 3) {
                String sharedPreName = args.getString(2);
                maps.put("shared_pre_name", sharedPreName);
            }
            executeChannel(STORAGE_PLUGIN_CODE, "getSharedPref", maps, callbackContext);
        } else {
            callbackContext.success("");
        }
    }

    public void load(
            JSONArray args, final CallbackContext callbackContext) throws Throwable {
        // load has no required arguments: with none, an empty map is still sent to
        // loadAllSharedPrefData.
        Map<String, Object> maps = new HashMap<String, Object>();
        if (args != null && args.length() >= 1) {
            String sharedPreName = args.getString(0);
            maps.put("shared_pre_name", sharedPreName);
        }
        executeChannel(STORAGE_PLUGIN_CODE, "loadAllSharedPrefData", maps, callbackContext);
    }

    public void remove(
            JSONArray args, final CallbackContext callbackContext) throws Throwable {
        if (args != null && args.length() >= 1) {
            Map<String, Object> maps = new HashMap<String, Object>();
            String key = args.getString(0);
            maps.put("storage_key", key);
            // For remove the preference-file name is the second argument, not the third as in get.
            if (args.length() >= 2) {
                String sharedPreName = args.getString(1);
                maps.put("shared_pre_name", sharedPreName);
            }
            executeChannel(STORAGE_PLUGIN_CODE, "removeSharedPrefData", maps, callbackContext);
        } else {
            callbackContext.success("");
        }
    }

}
