package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.quaviro.sled.BaseApplication;

/**
 * Counts the starts of the installed version. addCurVerCount runs once per process start; after
 * it, getCurVerCount is the number of earlier starts of this version (0 on the first start after
 * an install or an upgrade), isNewApp tells a fresh install and isNewVersion an upgrade.
 */
public class AppSharedPreferences {

    private static final String PREFERENCES_NAME = "app_shared_preferences";
    private static final String KEY_VERSION = "cur_version";
    private static final String KEY_COUNT = "cur_version_count";

    public static boolean isNewApp = false;
    public static boolean isNewVersion = false;
    private static int curVerCount = 0;

    public static synchronized void addCurVerCount() {
        Context context = BaseApplication.Instance;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String version = currentVersion(context);
        String savedVersion = sp.getString(KEY_VERSION, null);
        isNewApp = savedVersion == null;
        isNewVersion = savedVersion != null && !savedVersion.equals(version);
        curVerCount = (isNewApp || isNewVersion) ? 0 : sp.getInt(KEY_COUNT, 0);
        sp.edit().putString(KEY_VERSION, version).putInt(KEY_COUNT, curVerCount + 1).apply();
    }

    public static int getCurVerCount() {
        return curVerCount;
    }

    private static String currentVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "_" + info.versionCode;
        } catch (Exception e) {
            return "";
        }
    }
}
