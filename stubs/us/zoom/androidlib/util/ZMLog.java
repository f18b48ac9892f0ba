// Stand-in for the meeting SDK's log helper: writes to android.util.Log.
package us.zoom.androidlib.util;

import android.util.Log;

public class ZMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
