// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served here): shows a large
// image whole, decoded at a sample size that keeps it within 2048 px a side.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

public class LargeImageView extends ImageView {
    private static final int MAX_SIDE = 2048;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Whether a wide image is fitted to the width (true) rather than shown at its centre. */
    public void setLandscape(boolean landscape) {
        setScaleType(landscape ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
    }

    public void setImage(BitmapDecoderFactory factory) {
        try {
            BitmapRegionDecoder decoder = factory.made();
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(width, height) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
            decoder.recycle();
            setImageBitmap(bitmap);
        } catch (Throwable e) {
            Log.e("LargeImageView", "cannot decode image", e);
        }
    }
}
