/*
 * Adds a value to a Gson JsonObject as a number when it is a Number, otherwise as a string.
 */
package com.quaviro.sled.plugin;

import com.google.gson.JsonObject;

public class JsonUtil {

    public static void addProperty(JsonObject content, String key, Object value) {
        if(value instanceof Number)
            content.addProperty(key, (Number)value);
        else
            content.addProperty(key, (String)value);
    }

}
