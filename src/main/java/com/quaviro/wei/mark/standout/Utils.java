/*
 * Bit-flag helper: isSet is true only when every bit of flag is set in flags.
 */
package com.quaviro.wei.mark.standout;

public class Utils {

    public static boolean isSet(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
