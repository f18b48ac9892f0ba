package com.quaviro.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Running code on the main thread.
 */
public class MainThreadUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs at once on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable runnable) {
        if (isOnMainThread())
            runnable.run();
        else
            handler.post(runnable);
    }
}
