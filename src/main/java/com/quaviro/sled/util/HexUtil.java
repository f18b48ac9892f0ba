/*
 * Turns a byte array into its hex text.
 */
package com.quaviro.sled.util;

public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte, no separators.
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null)
            return "";
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift keeps the sign, so masking with 0x0F is needed: byte -1 (0xFF) gives F,
            // then F.
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
