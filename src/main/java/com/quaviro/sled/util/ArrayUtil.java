package com.quaviro.sled.util;

import java.util.Collection;

public class ArrayUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The items' texts joined by separator; an empty or null list gives "".
     */
    public static String join(Collection<?> list, String separator) {
        if (list == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : list) {
            if (!first)
                sb.append(separator);
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /**
     * The position of value in array, or -1 when it is not there.
     */
    public static int indexOf(String[] array, String value) {
        if (array == null)
            return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value))
                return i;
        }
        return -1;
    }
}
