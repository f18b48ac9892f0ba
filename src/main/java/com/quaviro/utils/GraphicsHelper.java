package com.quaviro.utils;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * The app's picture helpers, with saving a picture to a file.
 */
public class GraphicsHelper extends com.quaviro.sled.util.GraphicsHelper {

    /** Saves as JPEG, making the directory when needed. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        BitmapUtil.save(bitmap, path);
    }
}
