package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MessageCommon {

    /**
     * The bitmap turned clockwise by degrees; the same bitmap when degrees is 0.
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
