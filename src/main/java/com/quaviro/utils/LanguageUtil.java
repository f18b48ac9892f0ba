package com.quaviro.utils;

import android.content.Context;

/**
 * Strings in the language the context is set to.
 */
public class LanguageUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
