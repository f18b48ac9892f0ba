package com.quaviro.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The app's running processes.
 */
public class ProcessUtils {

    /** The running process whose name ends with the suffix (e.g. a plugin's ":name"), or null. */
    public static ActivityManager.RunningAppProcessInfo obtainProcessInfo(String processSuffix) {
        if (processSuffix == null || UtilsSdk.application == null)
            return null;
        ActivityManager am = (ActivityManager) UtilsSdk.application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.endsWith(processSuffix))
                return info;
        }
        return null;
    }
}
