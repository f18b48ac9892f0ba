package com.quaviro.utils;

import java.util.Map;

/**
 * Map lookups with a default.
 */
public class MapUtil {

    /** The value of the key, or the default when the map is null or has no value for it. */
    public static Object getOrDefault(Map map, Object key, Object defaultValue) {
        if (map == null)
            return defaultValue;
        Object value = map.get(key);
        return value == null ? defaultValue : value;
    }
}
