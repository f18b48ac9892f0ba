/*
 * Native plugin that answers the engine's instance-mode query and records when the engine reports
 * it is ready, so that native code can block until then.
 */
package com.quaviro.nativeplugin;

import com.quaviro.flutter.nativeplugin.FlutterEngine;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;

import java.util.Map;

public class EnginePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "engine";

    /**
     * Volatile so that a flag set by ready() is seen by a thread polling in ensureReady(); nothing
     * here sets it back to false.
     */
    private static volatile boolean isReady = false;

    @NativeMethod
    public void getFlutterInstanceMode(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(FlutterEngine.INSTANCE_MODE.toString());
    }

    @NativeMethod
    public void ready(Map<String, Object> params, ICallbackContext callbackContext) {
        isReady = true;
    }

    public static boolean isReady() {
        return isReady;
    }

    /**
     * Blocks the calling thread, checking every 50 ms for up to 10 seconds, then throws if ready()
     * still has not been called. An interrupt is only logged, and polling continues.
     */
    public static void ensureReady() {
        if(isReady)
            return;

        long timeOut = System.currentTimeMillis() + 10000;
        while(!isReady && System.currentTimeMillis() < timeOut) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!isReady) {
            throw new RuntimeException("Wait Prepared Timeout!");
        }
    }
}
