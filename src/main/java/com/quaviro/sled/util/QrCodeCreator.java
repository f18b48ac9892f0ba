/*
 * Encodes text as a QR code with ZXing, then paints the returned module matrix into an ARGB
 * bitmap, one pixel per matrix cell.
 */
package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeCreator {

    /**
     * A black-on-white QR code of text, size x size pixels, with a one-module margin.
     */
    public static Bitmap createCode(String text, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // If size is smaller than the code needs, the writer returns a larger matrix, so the
        // bitmap takes the matrix's own dimensions rather than size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major layout: pixel (x, y) sits at y * width + x, which is what setPixels reads with
        // a stride of width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
