/*
 * Holds one frame part as bytes, with strings stored as UTF-8. A null byte array or string becomes
 * an empty array, so such a part has length 0.
 */
package com.quaviro.sled.tcp;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/** One part of a frame: its bytes, written after their length. */
public class DataContent implements Serializable {
    private static final long serialVersionUID = -2204386373612815379L;

    protected byte[] data;

    public DataContent(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public DataContent(String data) {
        this(data == null ? null : data.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    @Override
    public String toString() {
        // Decodes as UTF-8, the reverse of the String constructor.
        return new String(data, StandardCharsets.UTF_8);
    }
}
