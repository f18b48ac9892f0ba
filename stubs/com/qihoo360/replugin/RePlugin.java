// Stand-in for RePlugin (com.qihoo360.replugin; a plugin host framework, not served here): plain,
// no plugin is ever installed, so every lookup answers that it is not there.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {
    private static final String TAG = "RePlugin";

    /** Installing a plugin apk is not possible here: the answer is the failure value, null. */
    public static PluginInfo install(String path) {
        Log.d(TAG, "install not supported, nothing installed: " + path);
        return null;
    }

    public static PluginInfo getPluginInfo(String pluginName) {
        return null;
    }

    public static Context fetchContext(String pluginName) {
        return null;
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return null;
    }

    public static Resources fetchResources(String pluginName) {
        return null;
    }

    public static IBinder fetchBinder(String pluginName, String module) {
        return null;
    }

    public static void enableDebugger(Context context, boolean enable) {
    }

    /** The host application's hooks. */
    public static class App {
        private static RePluginConfig config;

        public static void attachBaseContext(Application app, RePluginConfig config) {
            App.config = config;
        }

        public static void onCreate() {
        }
    }
}
