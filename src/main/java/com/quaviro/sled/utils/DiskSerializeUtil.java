package com.quaviro.sled.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;

/**
 * Small cloud disk settings kept on the device: the cached title of shared link pages and
 * whether the third disk guide has been shown.
 */
public class DiskSerializeUtil {

    private static final String PREFERENCES_NAME = "disk_serialize";
    private static final String KEY_SHARE_LINK_WEB_PAGE_TITLE = "disk_share_link_web_page_title";
    private static final String KEY_HAS_BEEN_SHOWN_DISK_GUIDE3 = "has_been_shown_disk_guide3";

    private static SharedPreferences prefs() {
        return BaseApplication.Instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null until a title has been saved.
     */
    public static String getDiskShareLinkWebPageTitle() {
        return prefs().getString(KEY_SHARE_LINK_WEB_PAGE_TITLE, null);
    }

    public static void setDiskShareLinkWebPageTitle(String title) {
        prefs().edit().putString(KEY_SHARE_LINK_WEB_PAGE_TITLE, title).apply();
    }

    public static boolean getHasBeenShownDiskGuide3() {
        return prefs().getBoolean(KEY_HAS_BEEN_SHOWN_DISK_GUIDE3, false);
    }
}
