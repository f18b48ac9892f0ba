package com.quaviro.utils;

import com.quaviro.sled.AppGlobal;

import java.text.SimpleDateFormat;

/**
 * The app's value helpers (map values, booleans ...), with the date format the plugins write.
 */
public class Util extends com.quaviro.sled.util.Util {
    public static final SimpleDateFormat sdf1 = AppGlobal.sdf1;
}
