// Stand-in for DBFlow's FlowLog (not served here): logging with a minimum level.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public class FlowLog {
    public enum Level { V, D, I, W, E, WTF }

    private static Level minimumLevel = Level.E;

    public static void setMinimumLoggingLevel(Level level) {
        minimumLevel = level;
    }

    public static void log(Level level, String message, Throwable throwable) {
        if (level.ordinal() >= minimumLevel.ordinal()) {
            // WTF goes to Log.println at ASSERT, where DBFlow calls Log.wtf.
            Log.println(level == Level.WTF ? Log.ASSERT : Log.VERBOSE + level.ordinal(), "FlowLog",
                    message + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : ""));
        }
    }
}
