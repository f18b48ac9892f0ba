/*
 * Recolors images and view backgrounds to a single theme color and keeps a theme version number.
 * Every tinting path goes through drawColorForBitmap, which keeps only a bitmap's alpha mask and
 * fills it with the color, so an icon keeps its shape but loses its own colors. setColor writes
 * the shared color in ATCompileUtil.ATColor and bumps that class's version counter. change stores
 * a version and calls the subclass's init to reapply the theme. The static helpers read the
 * app-bar colors from resources and tint app-bar icons, including vector drawables.
 */
package com.quaviro.sled.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;

public abstract class BGTheme {
    private Context context;
    /**
     * Stays -1 until change is first called.
     */
    private int version = -1;

    public int getVersion() {
        return version;
    }

    public BGTheme(Context context){
        this.context = context;
    }

    public void setColor(int bgColor){
        // The comparison keeps VERSION unchanged when the same color is set again, so the counter
        // only moves on a real color change.
        if(ATCompileUtil.ATColor.COMMON_BG != bgColor){
            ATCompileUtil.ATColor.COMMON_BG = bgColor;
            ATCompileUtil.ATColor.VERSION++;
        }
    }

    public void setImageResource(ImageView imageView, int resourceId, int bgColor){
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
        Bitmap coloredBm = drawColorForBitmap(bm, bgColor);
        imageView.setImageBitmap(coloredBm);
    }

    public void setImageBitmap(ImageView imageView, Bitmap bitmap, int bgColor){
        Bitmap coloredBm = drawColorForBitmap(bitmap, bgColor);
        imageView.setImageBitmap(coloredBm);
    }

    public void setImageBitmap(ImageView imageView, Drawable drawable, int bgColor){
        Bitmap bm = GraphicsHelper.drawableToBitmap(drawable);
        Bitmap coloredBm = drawColorForBitmap(bm, bgColor);
        imageView.setImageBitmap(coloredBm);
    }

    public void setBackgroundColor(View view, int bgColor){
        view.setBackgroundColor(bgColor);
    }

    public void setBackgroundDrawable(View view, Drawable drawable, int bgColor){
        Bitmap bm = GraphicsHelper.drawableToBitmap(drawable);
        Bitmap coloredBm = drawColorForBitmap(bm, bgColor);
        view.setBackgroundDrawable(new BitmapDrawable(coloredBm));
    }

    public void setBackgroundDrawable(View view, int resId, int bgColor){
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap coloredBm = drawColorForBitmap(bm, bgColor);
        view.setBackgroundDrawable(new BitmapDrawable(coloredBm));
    }

    public static int getAppBarBackgroundColor(){
        return BaseApplication.Instance.getResources().getColor(R.color.app_bar_background_color);
    }

    public static int getAppBarForegroundColor(){
        return BaseApplication.Instance.getResources().getColor(R.color.app_bar_foreground_color);
    }

    // Replaces the alpha channel of the foreground color with the given value
    public static int getAppBarForegroundColorWithAlpha(int alpha){
        // For example, a foreground of 0xFF336699 with alpha 0x80 gives 0x00336699 + 0x80000000 =
        // 0x80336699. The mask clears the old alpha byte, so the addition cannot carry into it.
        return (getAppBarForegroundColor() & 0x00ffffff) + (alpha << 24);
    }

    public static void setAppBarDrawable(ImageView imageView, int resId){
        Bitmap bm = getBitmap(imageView.getContext(), resId);
        Bitmap coloredBm = drawColorForBitmap(bm, getAppBarForegroundColor());
        imageView.setImageBitmap(coloredBm);
    }

    // Paints the non-transparent area of the bitmap in a single color
    public static Bitmap drawColorForBitmap(Bitmap bm, int color){
        // The output is a new ARGB_8888 bitmap with the source's size and density. extractAlpha
        // gives an alpha-only bitmap, and drawing it with the paint fills each pixel with the
        // paint color weighted by that pixel's alpha. A half-transparent source pixel therefore
        // becomes the color at half opacity.
        Bitmap newBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        newBm.setDensity(bm.getDensity());
        Canvas canvas = new Canvas(newBm);
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap alphaBitmap = bm.extractAlpha();
        canvas.drawBitmap(alphaBitmap, 0, 0, paint);
        return newBm;
    }

    protected abstract void init();

    /**
     * The version is stored before init runs, so a subclass can read getVersion inside init.
     */
    public void change(int version){
        this.version = version;
        init();
    }

    @TargetApi(21)
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        // The bitmap takes the drawable's intrinsic size, and the bounds are set to the full
        // canvas so the vector fills the whole bitmap.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * A bitmap resource is decoded again from resources and a vector is rasterized. Any other
     * drawable type, such as a shape or layer drawable, throws IllegalArgumentException.
     */
    private static Bitmap getBitmap(Context context, int drawable) {
        Drawable dr = ContextCompat.getDrawable(context, drawable);
        Bitmap bmp;
        if (dr instanceof BitmapDrawable) {
            bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
        } else if (dr instanceof VectorDrawable) {
            bmp = getBitmap((VectorDrawable) dr);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
        return bmp;
    }
}
