/*
 * Extends the app's array helpers with join.
 */
package com.quaviro.utils;

/**
 * The app's array helpers, with joining an array.
 */
public class ArrayUtil extends com.quaviro.sled.util.ArrayUtil {

    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string.
        if (array == null)
            return sb.toString();
        for (int i = 0; i < array.length; i++) {
            // Separator before each item but the first: {1, 2, 3} with "," gives "1,2,3".
            if (i > 0)
                sb.append(separator);
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
