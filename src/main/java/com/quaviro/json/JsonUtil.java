package com.quaviro.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plugin-side name of com.quaviro.sled.util.JsonUtil: the same null-safe readers, plus the
 * array readers with a default that the plugin mappings use for optional arguments.
 */
public class JsonUtil extends com.quaviro.sled.util.JsonUtil {

    public static String getString(JSONArray array, int index, String defaultValue) {
        String value = getString(array, index);
        return value == null ? defaultValue : value;
    }

    public static JSONObject getJSONObject(JSONArray array, int index, JSONObject defaultValue) {
        JSONObject value = getJSONObject(array, index);
        return value == null ? defaultValue : value;
    }
}
