package com.quaviro.utils;

import com.quaviro.json.JsonDeparse;

import org.json.JSONObject;

import java.util.Map;

/**
 * JSON arguments of the web engines to the native values the plugins take (see JsonDeparse).
 */
public class DataConverter {

    public static Object json2native(Object json) {
        return JsonDeparse.processObject(json);
    }

    public static Map<String, Object> jsonobject2map(JSONObject json) {
        return JsonDeparse.processJSONObject(json);
    }
}
