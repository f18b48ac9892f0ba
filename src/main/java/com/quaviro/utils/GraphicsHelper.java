package com.quaviro.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The app's picture helpers, with saving a picture to a file.
 */
public class GraphicsHelper extends com.quaviro.sled.util.GraphicsHelper {

    /** JPEG at full quality. */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        return bitmap2Bytes(bitmap, 100);
    }

    /** The drawable drawn into a bitmap, as PNG so that transparency stays. */
    public static byte[] drawable2Bytes(Drawable drawable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawableToBitmap(drawable).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Saves as JPEG, making the directory when needed. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        BitmapUtil.save(bitmap, path);
    }
}
