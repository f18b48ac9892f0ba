/*
 * Keeps one ACache per cache directory path in a static map, so every get with the same app cache
 * directory returns the same object. put and getAsString synchronize on that object. Each key is
 * stored in a file named by the decimal hashCode of the key.
 */
package com.quaviro.sled.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key/value cache kept as one file per key under the app's cache directory, so values
 * outlive the process.
 */
public class ACache {

    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // put calls mkdirs again, so the directory is recreated if it was removed after this
        // constructor ran.
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // hashCode can be negative, which gives file names such as "-12345".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Saves value under key; null removes the key.
     */
    public synchronized void put(String key, String value) {
        File file = fileOf(key);
        cacheDir.mkdirs();
        if (value == null) {
            file.delete();
            return;
        }
        // Opening the stream truncates an existing file, so an overwrite leaves no old bytes
        // behind. An IOException is logged and not thrown to the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogPrint.error("ACache", "put " + key + ": " + e);
        }
    }

    /**
     * The saved value, or null when the key was never saved.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists())
            return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length seen now. If the file is shorter by the time it
            // is read, the loop stops at end of stream and only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogPrint.error("ACache", "get " + key + ": " + e);
            return null;
        }
    }
}
