package com.quaviro.sled.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * The screen size in pixels: type 0 the width, 1 the height.
     */
    public static int getScreenSize(Context context, int type) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return type == 1 ? metrics.heightPixels : metrics.widthPixels;
    }
}
