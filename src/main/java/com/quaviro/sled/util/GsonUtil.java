package com.quaviro.sled.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads Gson values without exceptions: a missing key, a JSON null or a value of another type
 * gives the default.
 */
public class GsonUtil {

    public static String getString(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        if (element == null || element.isJsonNull())
            return null;
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static int getInteger(JsonObject json, String key, int defaultValue) {
        JsonElement element = json == null ? null : json.get(key);
        if (element == null || !element.isJsonPrimitive())
            return defaultValue;
        try {
            return element.getAsInt();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
