package com.quaviro.sled.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A new random id on each construction: valueBeforeMD5 is the random seed text and valueAfterMD5
 * its 32 hex digit MD5, which the app uses as message id.
 */
public class RandomGUID {

    private static final SecureRandom random = new SecureRandom();

    public String valueBeforeMD5;
    public String valueAfterMD5;

    public RandomGUID() {
        valueBeforeMD5 = System.currentTimeMillis() + ":" + System.nanoTime() + ":" + random.nextLong();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(valueBeforeMD5.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            valueAfterMD5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return valueAfterMD5;
    }
}
