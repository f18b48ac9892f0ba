/*
 * Converts between dp and pixels and reads display sizes from a context's display metrics.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quaviro.sled.BaseApplication;

/**
 * dp/px conversions and display sizes. The forms without a context use the application's
 * display.
 */
public class UnitConverter {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dip * density + 0.5f);
    }

    public static int dip2px(float dip) {
        return dip2px(BaseApplication.Instance, dip);
    }

    /**
     * px in dp, times multiple.
     */
    public static int px2dip(Context context, int px, int multiple) {
        float density = context.getResources().getDisplayMetrics().density;
        // The multiplication is done in ints before dividing by the float density: px 90, multiple
        // 1, density 3 gives 30.
        return (int) (px * multiple / density + 0.5f);
    }

    public static float applyDimension(Context context, int unit, float value) {
        // The result is a float in pixels and is not rounded.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayWidth(BaseApplication.Instance);
    }
}
