/*
 * Hashes text with MD5 into hex.
 */
package com.quaviro.sled.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * The 32 lower-case hex digits of the MD5 of the text's UTF-8 bytes.
     */
    public static String strToMd5(String text) {
        try {
            // A null text throws NullPointerException from getBytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this wraps an unexpected failure as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
