package org.apaches.commons.lang;

/**
 * Small array helpers.
 */
public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean contains(Object[] array, Object value) {
        if (array == null)
            return false;
        for (Object item : array) {
            if (value == null ? item == null : value.equals(item))
                return true;
        }
        return false;
    }

    public static boolean contains(int[] array, int value) {
        if (array == null)
            return false;
        for (int item : array) {
            if (item == value)
                return true;
        }
        return false;
    }
}
