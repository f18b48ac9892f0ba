package me.touko.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class MainThreadPostUtils {
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * Runs the runnable later on the main thread.
     */
    public static void post(Runnable runnable) {
        handler().post(runnable);
    }
}
