package com.quaviro.utils;

import java.util.Map;

/**
 * Map lookups with a default.
 */
public class MapUtil {

    /** The value of the key (taken as the default's type), or the default when the map is null or has no value for it. */
    @SuppressWarnings("unchecked")
    public static <V> V getOrDefault(Map map, Object key, V defaultValue) {
        if (map == null)
            return defaultValue;
        Object value = map.get(key);
        return value == null ? defaultValue : (V) value;
    }
}
