package com.quaviro.utils;

import android.app.Application;

import com.quaviro.utils.activity.ActivityLifecycleMonitor;

/**
 * The application the utils package works in, given once at start-up; from then on its
 * activities are followed.
 */
public class UtilsSdk {
    public static Application application;

    public static void init(Application application) {
        if (UtilsSdk.application == null)
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
        UtilsSdk.application = application;
    }
}
