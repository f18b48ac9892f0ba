/*
 * Writes Android log lines prefixed with the caller's file name and line number, e.g.
 * "[Foo.java:12]: text". Each level is turned on or off by the master LOG_PRINT_ENABLED switch
 * together with its own public flag. An empty tag is replaced by the level name. The caller is
 * found by walking a new stack trace past every frame whose file name contains "LogPrint". Toasts
 * are shown only when the toast flag is set, and it is off by default.
 */
package com.quaviro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 描述：日志输出
 *
 */
public class LogPrint {
    public static boolean time = true;
    public static boolean debug = true;
    public static boolean warning = true;
    public static boolean error = true;
    public static boolean toast = false;

    /**
     * 日志打印开关
     */
    public static boolean LOG_PRINT_ENABLED = true;

    /**
     * toast消息
     *
     * @param context
     * @param text
     */
    public static void toast(Context context, String text) {
        if (toast)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印行
     */
    public static void mark() {
        if (!LOG_PRINT_ENABLED || !debug) {
            return;
        }
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Index 0 is mark itself, so index 1 is its direct caller.
        StackTraceElement element = elements[1];
        if (element != null) {
            String logText = "DEBUG";
            // The message repeats the location, which debug then also adds as the prefix.
            debug(logText, "[" + element.getFileName() + ":" + element.getLineNumber() + "]: ");
        }
    }


    public static void debug(Object message) {
        // Passes a null tag, so the line is logged under "DEBUG".
        debug(null, message);
    }

    /**
     * debug
     *
     * @param message
     */
    public static void debug(String TAG, Object message, Object... args) {
        if (!LOG_PRINT_ENABLED || !debug) {
            return;
        }
        if (TextUtils.isEmpty(TAG)) {
            TAG = "DEBUG";
        }
        StackTraceElement[] elements = new Throwable().getStackTrace();
        StackTraceElement element = null;
        // The walk starts at 1 because 0 is this method, and it skips LogPrint frames. For app
        // code calling debug(Object), index 1 is debug(Object) in LogPrint.java, so index 2, the
        // app frame, is used. A frame with no file name ends the walk.
        for (int i = 1; element == null || (element.getFileName() != null && element.getFileName().contains("LogPrint")); i++) {
            element = elements[i];
        }

        // Without args the message is logged as is, so a '%' in it is not read as a format.
        if(ArrayUtil.isEmpty(args)) {
            // Debug output goes to Log.i, not Log.d. toString is called on message, so message
            // must not be null.
            Log.i(TAG, "[" + element.getFileName() + ":" + element.getLineNumber() + "]: " + message.toString());
        }else {
            // With args the message is a format pattern, e.g. ("T", "%d items", 3) logs
            // "[Foo.java:12]: 3 items".
            Log.i(TAG, "[" + element.getFileName() + ":" + element.getLineNumber() + "]: " + String.format(message.toString(), args));
        }
    }

    public static void warning(Object message) {
        warning(null, message);
    }

    /**
     * 警告
     *
     * @param TAG
     * @param message
     */
    public static void warning(String TAG, Object message) {
        // A null throwable means Log.w adds no stack trace.
        warning(TAG, message, null);
    }

    /**
     * 警告
     *
     * @param TAG
     * @param message
     * @param throwable
     */
    public static void warning(String TAG, Object message, Throwable throwable) {
        if (!LOG_PRINT_ENABLED || !warning) {
            return;
        }
        if (TextUtils.isEmpty(TAG)) {
            TAG = "WARNING";
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();
        StackTraceElement element = null;
        for (int i = 1; element == null || (element.getFileName() != null && element.getFileName().contains("LogPrint")); i++) {
            element = elements[i];
        }

        // Here the message is joined with +, so a null message prints as "null", unlike in debug.
        Log.w(TAG, "[" + element.getFileName() + ":" + element.getLineNumber() + "]: " + message, throwable);
    }

    public static void error(Object message) {
        // Both tag and throwable are null: the tag becomes "ERROR" and no stack trace is logged.
        error(null, message, null);
    }

    /**
     * 错误
     *
     * @param TAG
     * @param message
     */
    public static void error(String TAG, Object message) {
        error(TAG, message, null);
    }

    /**
     * 错误
     *
     * @param TAG
     * @param message
     * @param throwable
     */
    public static void error(String TAG, Object message, Throwable throwable) {
        if (!LOG_PRINT_ENABLED || !error) {
            return;
        }
        if (TextUtils.isEmpty(TAG)) {
            TAG = "ERROR";
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();
        StackTraceElement element = null;
        for (int i = 1; element == null || (element.getFileName() != null && element.getFileName().contains("LogPrint")); i++) {
            element = elements[i];
        }

        // The throwable, if given, is logged with its stack trace after the message.
        Log.e(TAG, "[" + element.getFileName() + ":" + element.getLineNumber() + "]: " + message, throwable);
    }
}
