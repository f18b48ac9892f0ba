/*
 * Serializes objects with Java object streams and carries the bytes as single-line Base64 text.
 * clone chains the two directions to produce a deep copy. writeJson and readJson let a
 * serializable class store a JSONObject field as its string form inside its own writeObject and
 * readObject.
 */
package com.quaviro.sled.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization to and from Base64 text, and deep copies through it.
 */
public class SerializeUtil {

    public static String objectToBase64(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP leaves no line breaks in the text, matching the flag objectFromBase64
            // decodes with.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers need no try block; an object graph
            // holding a non-serializable member fails here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Null or empty text gives null.
     */
    public static Object objectFromBase64(String base64) {
        if (base64 == null || base64.length() == 0)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A corrupt stream or a class that cannot be loaded ends here as a RuntimeException
            // instead of a null result.
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (object == null)
            return null;
        // Every object reachable from the argument must be serializable. The result shares no
        // references with the original.
        return (T) objectFromBase64(objectToBase64(object));
    }

    /** Writes a JSON object, which isn't serializable, into the stream as its text; null stays null. */
    public static void writeJson(ObjectOutputStream out, JSONObject json) throws IOException {
        out.writeObject(json == null ? null : json.toString());
    }

    /** Reads a JSON object that writeJson wrote. */
    public static JSONObject readJson(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String text = (String) in.readObject();
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            // Rethrowing as an IOException subtype lets a readObject method fail in the usual
            // serialization way.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
