/*
 * The two private value methods bring a missing key, a bad index, a null object and
 * JSONObject.NULL down to plain null, so each public getter only checks the type of what remains.
 * A missing value gives the passed default, otherwise null, 0 or false.
 */
package com.quaviro.sled.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads JSON values without JSONException: a missing key, JSONObject.NULL or a value of another
 * type gives the default (null, 0 or false when none is passed).
 */
public class JsonUtil {

    private static Object value(JSONObject json, String key) {
        if (json == null || key == null)
            return null;
        // opt returns null for a missing key instead of throwing JSONException.
        Object value = json.opt(key);
        // JSON null becomes Java null, so callers have one empty case to handle.
        return value == JSONObject.NULL ? null : value;
    }

    private static Object value(JSONArray array, int index) {
        if (array == null)
            return null;
        // opt returns null for an index out of range, negative ones included.
        Object value = array.opt(index);
        return value == JSONObject.NULL ? null : value;
    }

    public static Object get(JSONObject json, String key) {
        return value(json, key);
    }

    public static Object get(JSONObject json, String key, Object defaultValue) {
        Object value = value(json, key);
        return value == null ? defaultValue : value;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        Object value = value(json, key);
        // Values that are not strings become their text, e.g. 12 gives "12" and a nested object
        // gives its JSON.
        return value == null ? defaultValue : value.toString();
    }

    public static String getString(JSONArray array, int index) {
        Object value = value(array, index);
        return value == null ? null : value.toString();
    }

    public static int getInteger(JSONObject json, String key) {
        // Passing a null default makes a missing or unreadable value come back as 0.
        Integer value = getInteger(json, key, null);
        return value == null ? 0 : value;
    }

    /**
     * Numbers and numeric texts give their int value.
     */
    public static Integer getInteger(JSONObject json, String key, Integer defaultValue) {
        Object value = value(json, key);
        // intValue drops the fraction, e.g. 3.9 gives 3.
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                // Parsing as a double accepts "12.7" (giving 12) and "1e3" (giving 1000); a double
                // too large for int becomes Integer.MAX_VALUE, and "NaN" gives 0.
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        Object value = value(json, key);
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                // Going through double loses precision above 2^53, e.g. "9007199254740993" gives
                // 9007199254740992.
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    /**
     * true/false, their texts in any case, and numbers (non-zero is true).
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = value(json, key);
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        if (value instanceof String) {
            String text = ((String) value).trim();
            // The text is trimmed first, so " TRUE " is true; any other text, such as "yes", gives
            // the default.
            if ("true".equalsIgnoreCase(text) || "1".equals(text))
                return true;
            if ("false".equalsIgnoreCase(text) || "0".equals(text))
                return false;
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object value = value(json, key);
        // A value of another type gives null here, not a default.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        Object value = value(array, index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = value(json, key);
        // Only a JSONArray is returned; a missing key or any other type gives defaultValue.
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }
}
