package com.quaviro.sled.file.storage;

import com.quaviro.sled.AppInit;

import java.io.File;

/**
 * Names of stored files in the local caches: a file is known by its key, the store address of its
 * id, and its cache file name is derived from the key.
 */
public class FileStorageSetup {

    /** "store://id" for a bare id; an address is its own key. */
    public static String generateKey(String fileId) {
        if (fileId == null || fileId.contains("://"))
            return fileId;
        return "store://" + fileId;
    }

    /** The cache path in dir of the file's thumbnail of at most maxHeight x maxWidth. */
    public static String makeThumbnailFilePath(String dir, String fileId, int maxHeight, int maxWidth) {
        String name = AppInit.fileNameGenerator.generate(generateKey(fileId) + "_" + maxHeight + "x" + maxWidth);
        return new File(dir, name).getAbsolutePath();
    }
}
