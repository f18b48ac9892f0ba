/*
 * Static bitmap helpers that share no state, so any method can be called alone and in any order.
 * They pick a decode sample size, draw a drawable or a view into a new bitmap, encode bitmaps as
 * JPEG bytes or as a PNG or JPEG file, and ask EGL for a size limit. The EGL query falls back to a
 * fixed size on any failure.
 */
package com.quaviro.sled.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GraphicsHelper {

    /**
     * Texture size every GPU can take, used when the real limit cannot be read.
     */
    private static final int MIN_TEXTURE_SIZE = 2048;

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The source size is read from options.outWidth and outHeight, so the options must already
        // hold the image's size when this is called.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative requested size means no reduction, so 1 is returned.
        if (reqWidth <= 0 || reqHeight <= 0)
            return inSampleSize;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubling stops before either half-size side would fall below the request, e.g.
            // 4000x3000 asked as 1000x750: halves 2000x1500 pass at 1 and at 2 (1000x750), fail at
            // 4 (500x375), giving 4 and a 1000x750 decode.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable with a bitmap gives that same bitmap back rather than a new drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is at least 1 pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This resets the caller's drawable bounds to the new bitmap's size, and they stay changed
        // after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * What the view shows, drawn into a new bitmap of its size.
     */
    public static Bitmap view2Bitmap(View view) {
        // A view that has not been laid out has size 0, which would make createBitmap throw, so it
        // gives a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap takeScreenShot(Activity activity) {
        // The decor view is the window's root, so the capture covers the whole window content.
        return view2Bitmap(activity.getWindow().getDecorView());
    }

    /**
     * JPEG at the given quality (0-100).
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap to path, as PNG when the name ends with ".png" and as JPEG otherwise.
     * Missing folders are made.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // A bare file name has no parent, so no folders are made; if making them fails, the
        // FileOutputStream below throws.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        // The extension test ignores case, so ".PNG" also writes PNG; quality 100 matters only for
        // JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            out.flush();
        }
    }

    /**
     * The largest texture the GPU takes, read from the EGL configurations.
     */
    public static int getMaxTextureSize() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] count = new int[1];
            // The first call passes no array and only fills count with the number of
            // configurations, which sizes the array for the second call.
            egl.eglGetConfigs(display, null, 0, count);
            EGLConfig[] configs = new EGLConfig[count[0]];
            egl.eglGetConfigs(display, configs, count[0], count);
            int max = 0;
            int[] value = new int[1];
            for (EGLConfig config : configs) {
                // The result is the largest EGL_MAX_PBUFFER_WIDTH across all configurations.
                egl.eglGetConfigAttrib(display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                max = Math.max(max, value[0]);
            }
            egl.eglTerminate(display);
            // The result is never below MIN_TEXTURE_SIZE, even when every configuration reports
            // less.
            return Math.max(max, MIN_TEXTURE_SIZE);
        } catch (Throwable e) {
            // Any Throwable, errors included, gives the fixed minimum.
            return MIN_TEXTURE_SIZE;
        }
    }
}
