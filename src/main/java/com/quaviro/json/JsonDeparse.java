package com.quaviro.json;

import com.quaviro.sled.util.ConvertUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * org.json values to Java: JSONObject becomes a Map, JSONArray a List, all the way down;
 * JSONObject.NULL becomes null and other values stay as they are.
 */
public class JsonDeparse {

    public static Object processObject(Object value) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject)
            return processJSONObject((JSONObject) value);
        if (value instanceof JSONArray)
            return processJSONArray((JSONArray) value);
        return value;
    }

    public static Map<String, Object> processJSONObject(JSONObject json) {
        return ConvertUtil.jsonObjectToMap(json);
    }

    public static List<Object> processJSONArray(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array == null)
            return list;
        for (int i = 0; i < array.length(); i++)
            list.add(processObject(array.opt(i)));
        return list;
    }
}
