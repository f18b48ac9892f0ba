/*
 * Static helpers for apps delivered as Android packages: reading an archive, checking installation
 * through PackageManager, and building the launch Intent. startApkIntent first asks the listener
 * registered through setOnMakeApkIntentListener. Only when no listener is set, or it returns null,
 * does it build the intent from entryPoint and copy params into it as extras.
 */
package com.quaviro.install.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 原生(apk)应用的辅助方法。
 */
public class ApkPackageUtil {

    /**
     * 允许宿主自定义启动原生应用的Intent
     */
    public interface OnMakeApkIntentListener {
        Intent makeIntent(Context context, String packageName, String entryPoint, Map<String, Object> params) throws Throwable;
    }

    /**
     * One listener serves the whole process; a later set replaces the earlier one, and null
     * removes it.
     */
    private static OnMakeApkIntentListener onMakeApkIntentListener;

    public static void setOnMakeApkIntentListener(OnMakeApkIntentListener listener) {
        onMakeApkIntentListener = listener;
    }

    /**
     * 读取apk文件的包信息；不是apk时返回null
     */
    public static PackageInfo getPackageInfoFromPath(Context context, String path) {
        // GET_ACTIVITIES makes the returned info list the archive's activities.
        return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    }

    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name counts as not installed, without asking PackageManager.
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动原生应用的Intent：entryPoint为空时启动其主界面，否则为其中的activity类名或uri
     */
    public static Intent startApkIntent(Context context, String packageName, String entryPoint, Map<String, Object> params) throws Throwable {
        Intent intent = null;
        if (onMakeApkIntentListener != null) {
            // A listener's intent is returned as is, without params added, and exceptions from the
            // listener propagate to the caller.
            intent = onMakeApkIntentListener.makeIntent(context, packageName, entryPoint, params);
        }
        if (intent == null) {
            if (TextUtils.isEmpty(entryPoint)) {
                // PackageManager returns null when the package is missing or has no launcher
                // activity.
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent == null) throw new Exception("应用未安装：" + packageName);
            } else if (entryPoint.contains("://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entryPoint));
            } else {
                intent = new Intent();
                // ".MainActivity" with package "com.example.app" becomes
                // "com.example.app.MainActivity"; a full class name is used as given.
                intent.setClassName(packageName, entryPoint.startsWith(".") ? packageName + entryPoint : entryPoint);
            }
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Only Serializable values are copied; other values and nulls are skipped.
                    if (entry.getValue() instanceof Serializable) {
                        intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                    }
                }
            }
        }
        return intent;
    }
}
