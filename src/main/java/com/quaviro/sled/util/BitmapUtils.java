package com.quaviro.sled.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.view.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture decoding and compression for sending: the EXIF orientation is applied, pictures are
 * scaled down to a definition and written as JPEG into the temp folder.
 */
public class BitmapUtils {

    private static final int STANDARD_MAX_SIDE = 1280;
    private static final int STANDARD_QUALITY = 75;
    private static final int HIGH_MAX_SIDE = 1920;
    private static final int HIGH_QUALITY = 90;
    private static final int DEFAULT_QUALITY = 80;

    /**
     * The clockwise turn, in degrees, the picture's EXIF orientation asks for; 0 when there is
     * none or it cannot be read.
     */
    public static int getRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotation(byte[] jpeg) {
        try (InputStream in = new ByteArrayInputStream(jpeg)) {
            return toDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            return 0;
        }
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }

    /**
     * Decodes the file with options (may be null) and turns it upright.
     */
    public static Bitmap decodeFileWithRotation(String path, BitmapFactory.Options options) {
        return rotate(BitmapFactory.decodeFile(path, options), getRotation(path));
    }

    /**
     * The picture decoded no bigger than needed for the display, upright.
     */
    public static Bitmap getBitmap(String path, Display display) {
        Point size = new Point();
        display.getSize(size);
        return decodeSampled(path, Math.max(size.x, size.y));
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return decodeFileWithRotation(path, options);
    }

    private static Bitmap scaleToMaxSide(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide)
            return bitmap;
        float scale = maxSide / (float) side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static boolean compressionBitmapAndSave(Bitmap bitmap, String savePath) {
        return compressionBitmapAndSave(bitmap, DEFAULT_QUALITY, savePath);
    }

    /**
     * Writes the bitmap as JPEG of quality (0-100) to savePath; false when it could not.
     */
    public static boolean compressionBitmapAndSave(Bitmap bitmap, int quality, String savePath) {
        if (bitmap == null)
            return false;
        File file = new File(savePath);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogPrint.error("BitmapUtils", "save " + savePath + ": " + e);
            return false;
        }
    }

    private static File compressTo(File file, int maxSide, int quality) {
        if (isGif(file.getAbsolutePath()))
            return file;
        Bitmap bitmap = decodeSampled(file.getAbsolutePath(), maxSide);
        if (bitmap == null)
            return file;
        bitmap = scaleToMaxSide(bitmap, maxSide);
        File target = new File(DirectoryUtil.getTempDirectory(), "c" + System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        if (!compressionBitmapAndSave(bitmap, quality, target.getAbsolutePath()))
            return file;
        return target;
    }

    /**
     * A copy at most 1280 pixels on its long side; a GIF or an unreadable file stays as it is.
     */
    public static File compressStandardDefinition(File file) {
        return compressTo(file, STANDARD_MAX_SIDE, STANDARD_QUALITY);
    }

    /**
     * A copy at most 1920 pixels on its long side; a GIF or an unreadable file stays as it is.
     */
    public static File compressHighDefinition(File file) {
        return compressTo(file, HIGH_MAX_SIDE, HIGH_QUALITY);
    }

    /**
     * A copy with at most maxPixels pixels and at most maxSize bytes, lowering the JPEG quality
     * step by step; the file itself when it already fits.
     */
    public static File compressDefinition(File file, int maxPixels, long maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        long pixels = (long) bounds.outWidth * bounds.outHeight;
        if (pixels <= maxPixels && file.length() <= maxSize && getRotation(file.getAbsolutePath()) == 0)
            return file;
        double scale = pixels > maxPixels ? Math.sqrt(maxPixels / (double) pixels) : 1;
        int maxSide = (int) (Math.max(bounds.outWidth, bounds.outHeight) * scale);
        Bitmap bitmap = scaleToMaxSide(decodeSampled(file.getAbsolutePath(), maxSide), maxSide);
        int quality = 95;
        byte[] data;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 10;
        } while (data.length > maxSize && quality > 10);
        File target = new File(DirectoryUtil.getTempDirectory(), "d" + System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(data);
            return target;
        } catch (IOException e) {
            LogPrint.error("BitmapUtils", "compress " + file + ": " + e);
            return file;
        }
    }

    /**
     * A JPEG copy of quality, fitted into rect (width, height) when given; null when the file
     * cannot be read or written.
     */
    public static String compressImageFile(String path, int quality, int[] rect) {
        Bitmap bitmap;
        if (rect != null && rect.length >= 2) {
            bitmap = decodeSampled(path, Math.max(rect[0], rect[1]));
            if (bitmap != null) {
                float scale = Math.min(1f, Math.min(rect[0] / (float) bitmap.getWidth(), rect[1] / (float) bitmap.getHeight()));
                if (scale < 1f)
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        } else {
            bitmap = decodeFileWithRotation(path, null);
        }
        if (bitmap == null)
            return null;
        String target = new File(DirectoryUtil.getTempDirectory(), "q" + System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg").getAbsolutePath();
        return compressionBitmapAndSave(bitmap, quality, target) ? target : null;
    }

    /**
     * True when the file starts with the GIF signature.
     */
    public static boolean isGif(String path) {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }
}
