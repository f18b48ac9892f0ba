/*
 * Follows the app's activities through lifecycle callbacks: a created activity is appended, a
 * resumed one moves to the end and a destroyed one is dropped, so the last entry is the one most
 * recently created or resumed. Readers get a copy or the top entry.
 */
package com.quaviro.utils.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quaviro.utils.UtilsSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities in order of creation (registered by UtilsSdk.init).
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Guarded by the class lock, which both the static synchronized readers and the callbacks
     * take.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized List<Activity> getActivityList() {
        // A copy, so callers may iterate while activities come and go.
        return new ArrayList<Activity>(activities);
    }

    /** The activity on top, else the application. */
    public static synchronized Context getTopActivityOrApp() {
        // Empty before the first activity is created or after all are destroyed.
        return activities.isEmpty() ? UtilsSdk.application : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityLifecycleMonitor.class) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (ActivityLifecycleMonitor.class) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityLifecycleMonitor.class) {
            activities.remove(activity);
        }
    }

    @Override public void onActivityStarted(Activity activity) { }

    @Override public void onActivityPaused(Activity activity) { }

    @Override public void onActivityStopped(Activity activity) { }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
