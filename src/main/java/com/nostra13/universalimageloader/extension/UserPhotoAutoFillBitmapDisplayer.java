package com.nostra13.universalimageloader.extension;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a user photo with rounded corners that fills its view: the photo is cut to the view's
 * proportions around its centre first, so it is neither stretched nor letter-boxed.
 */
public class UserPhotoAutoFillBitmapDisplayer extends RoundedBitmapDisplayer {

    public UserPhotoAutoFillBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        super.display(cropToFill(bitmap, imageAware.getWidth(), imageAware.getHeight()), imageAware, loadedFrom);
    }

    protected static Bitmap cropToFill(Bitmap bitmap, int viewWidth, int viewHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || width <= 0 || height <= 0)
            return bitmap;
        // the largest part of the bitmap with the view's proportions
        int cropWidth = width;
        int cropHeight = (int) ((long) width * viewHeight / viewWidth);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * viewWidth / viewHeight);
        }
        if (cropWidth <= 0 || cropHeight <= 0 || (cropWidth == width && cropHeight == height))
            return bitmap;
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
