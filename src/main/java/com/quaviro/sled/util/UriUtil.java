package com.quaviro.sled.util;

import android.net.Uri;

import com.quaviro.sled.BaseApplication;

import java.io.File;

/**
 * Uris of the app's files for other apps, through the shared helper of com.quaviro.utils.
 */
public class UriUtil {

    public static Uri fromFile(File file) {
        return com.quaviro.utils.UriUtil.fromFile(BaseApplication.Instance, file);
    }
}
