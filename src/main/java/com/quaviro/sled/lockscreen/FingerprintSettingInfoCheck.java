/*
 * One instance per process, holding the application context. startFingerprint stores the callback,
 * registers a lifecycle listener with the application and then opens the system security settings
 * in a new task. The first activity of this app to resume after that removes the listener and runs
 * the stored callback once, which is when the user has come back from settings.
 */
package com.quaviro.sled.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.Method;

/**
 * Sends the user to the system's fingerprint settings and calls back when the app is back in
 * front, so the caller can look again for an enrolled finger.
 */
public class FingerprintSettingInfoCheck {
    /**
     * Made on the first getInstance call; later calls ignore the context they pass.
     */
    private static FingerprintSettingInfoCheck instance;
    protected final Context context;
    protected Method.Action onReturn;

    protected FingerprintSettingInfoCheck(Context context) {
        // The application context is kept so that the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized FingerprintSettingInfoCheck getInstance(Context context) {
        if (instance == null)
            instance = new FingerprintSettingInfoCheck(context);
        return instance;
    }

    public void startFingerprint(Method.Action onReturn) {
        // A second call before the user comes back replaces the stored callback and adds a second
        // listener; the first listener to fire runs the callback and clears it, so the other finds
        // null and does nothing.
        this.onReturn = onReturn;
        BaseApplication.Instance.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Removed first, so this listener fires on one resume at most.
                BaseApplication.Instance.unregisterActivityLifecycleCallbacks(this);
                // Read and cleared before invoking, so the action runs once even if it starts
                // settings again.
                Method.Action action = FingerprintSettingInfoCheck.this.onReturn;
                FingerprintSettingInfoCheck.this.onReturn = null;
                if (action != null)
                    action.invoke();
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override public void onActivityStarted(Activity activity) { }

            @Override public void onActivityPaused(Activity activity) { }

            @Override public void onActivityStopped(Activity activity) { }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
