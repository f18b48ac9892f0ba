/*
 * Converts Java values into org.json values recursively. processObject dispatches on the runtime
 * type and hands maps to processMap and collections to processList, which both call back into
 * processObject for each value. Java arrays are walked by reflection inside processObject itself.
 * Values already in org.json form are returned unchanged, and anything else, such as strings and
 * numbers, goes through as is.
 */
package com.quaviro.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Java values to org.json: maps become JSONObject, lists and arrays JSONArray, all the way down;
 * null becomes JSONObject.NULL and other values stay as they are.
 */
public class JsonParse {

    public static Object processObject(Object value) {
        if (value == null || value == JSONObject.NULL)
            return JSONObject.NULL;
        if (value instanceof JSONObject || value instanceof JSONArray)
            return value;
        if (value instanceof Map)
            return processMap((Map<?, ?>) value);
        if (value instanceof Collection)
            return processList((Collection<?>) value);
        // Reflection covers primitive arrays as well as object arrays: for an int[] {1, 2},
        // Array.get returns Integer 1 and 2, so the result is [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++)
                array.put(processObject(Array.get(value, i)));
            return array;
        }
        return value;
    }

    public static JSONObject processMap(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null)
            return json;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // Keys become strings through String.valueOf, so a null key becomes "null", and
                // keys 1 and "1" share one name, with the later entry overwriting the earlier one.
                json.put(String.valueOf(entry.getKey()), processObject(entry.getValue()));
            } catch (Exception e) {
                // Any failure of put is rethrown wrapped in an unchecked IllegalArgumentException,
                // so processMap declares no checked exception.
                throw new IllegalArgumentException(e);
            }
        }
        return json;
    }

    public static JSONArray processList(Collection<?> list) {
        JSONArray array = new JSONArray();
        // A direct call with null gives an empty array, not JSONObject.NULL.
        if (list == null)
            return array;
        for (Object item : list)
            array.put(processObject(item));
        return array;
    }
}
