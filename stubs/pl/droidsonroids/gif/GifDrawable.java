// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its AAR decodes in native code): a GIF
// is shown as its first frame; start/stop only track the running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        this(BitmapFactory.decodeResource(res, id));
    }

    public GifDrawable(String filePath) throws IOException {
        this(BitmapFactory.decodeFile(filePath));
    }

    private GifDrawable(Bitmap firstFrame) throws IOException {
        // BitmapFactory also decodes PNG or JPEG, so such images are accepted here; the library's
        // native decoder rejects any non-GIF data with a GifIOException.
        if (firstFrame == null) {
            throw new IOException("not a decodable GIF");
        }
        this.firstFrame = firstFrame;
    }

    /** True when the stream starts with the GIF signature. */
    static boolean isGif(java.io.InputStream in) throws IOException {
        byte[] head = new byte[4];
        return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(firstFrame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
