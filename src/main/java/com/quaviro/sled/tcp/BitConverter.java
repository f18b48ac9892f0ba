package com.quaviro.sled.tcp;

/**
 * Byte order of the frame's length fields: every length is a 4-byte int, little-endian
 * (lowest byte first). SendPackage writes with getBytes and ReceivePackage reads with toInt.
 */
public class BitConverter {
    public static final int INT_LENGTH = 4;

    public static byte[] getBytes(int value) {
        return new byte[]{
                (byte) value,
                (byte) (value >>> 8),
                (byte) (value >>> 16),
                (byte) (value >>> 24)
        };
    }

    public static int toInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }
}
