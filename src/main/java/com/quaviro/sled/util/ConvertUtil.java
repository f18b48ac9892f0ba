/*
 * Turns org.json trees into plain Java maps and lists by recursion: jsonObjectToMap walks the
 * keys, and convert handles each value, including nested objects and arrays.
 */
package com.quaviro.sled.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConvertUtil {

    /**
     * Turns a JSON object into maps and lists all the way down; JSONObject.NULL becomes null and
     * a null object an empty map.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null)
            return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt does not throw for a key taken from keys(). Key order is lost because the result
            // is a HashMap.
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONObject)
            return jsonObjectToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            // Each element goes through convert too, so an array of objects becomes a list of
            // maps, and NULL elements stay as null entries.
            for (int i = 0; i < array.length(); i++)
                list.add(convert(array.opt(i)));
            return list;
        }
        return value;
    }
}
