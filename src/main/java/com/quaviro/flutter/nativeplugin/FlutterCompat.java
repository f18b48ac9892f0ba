/*
 * Walks a decoded value, recursing into nested maps and lists. Every Boolean it finds is swapped
 * for the shared Boolean.TRUE or Boolean.FALSE constant, so identity checks on booleans hold
 * afterwards.
 */
package com.quaviro.flutter.nativeplugin;

import java.util.List;
import java.util.Map;

public class FlutterCompat {
    /**
     * 将值以及 map 或 list 中的 Boolean 统一替换为 Boolean.TRUE / Boolean.FALSE 实例
     */
    public static <T> T compatBoolean(T value) {
        // The equals checks catch any Boolean instance with that value, not just the constants
        // themselves.
        if (Boolean.TRUE.equals(value)) {
            return (T) Boolean.TRUE;
        } else if (Boolean.FALSE.equals(value)) {
            return (T) Boolean.FALSE;
        }

        // Maps and lists are changed in place. A write happens only when recursion returned a
        // different object, so entries that need no change are left alone.
        if (value instanceof Map) {
            Map map = (Map) value;
            for (Object key : map.keySet()) {
                Object original = map.get(key);
                Object converted = compatBoolean(original);
                if (original != converted) {
                    map.put(key, converted);
                }
            }
            return (T) map;
        } else if (value instanceof List) {
            List list = (List) value;
            // Size is read once; set never changes the size, so the bound stays valid.
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Object original = list.get(i);
                Object converted = compatBoolean(original);
                if (original != converted) {
                    list.set(i, converted);
                }
            }
            return (T) list;
        }


        return value;
    }
}
