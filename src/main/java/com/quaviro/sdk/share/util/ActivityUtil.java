/*
 * Reads one entry of the application's manifest meta-data by key and gives it back as a string.
 */
package com.quaviro.sdk.share.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用清单中的meta-data（如各分享渠道的key）。
 */
public class ActivityUtil {
    public static String getMetaData(Activity activity, String key) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object value = info.metaData.get(key);
            // A missing meta-data block, a missing key or an unknown package gives null, and a
            // value that is not a string comes back through toString.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
