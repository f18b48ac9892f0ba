package com.quaviro.utils;

import android.app.Activity;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers of the utils package.
 */
public class FileUtil {

    /** Makes the directory the file goes in. */
    public static void checkParentDir(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
    }

    /** Deletes what the folder holds; the folder stays. */
    public static void clearFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                clearFolder(file);
            file.delete();
        }
    }

    /**
     * A size in the largest unit that gives at least 1; the units are given from the largest
     * (1024 apart) down to bytes, e.g. ("G", "M", "K", "B").
     */
    public static String getFileSize(long size, String... units) {
        for (int i = 0; i < units.length; i++) {
            double unitSize = Math.pow(1024, units.length - 1 - i);
            if (size >= unitSize || i == units.length - 1)
                return i == units.length - 1 ? size + units[i] : String.format(Locale.ROOT, "%.1f%s", size / unitSize, units[i]);
        }
        return String.valueOf(size);
    }

    /** Opens the file with the app chosen for its type; params are the light app's options. */
    public static void openLocalFile(Activity activity, String path, Map<String, Object> params) {
        com.quaviro.sled.io.FileUtil.openFile(activity, path);
    }
}
