/*
 * Lets the page make the activity window appear over the lock screen and dismiss the keyguard, or
 * undo that. Each method adds or clears the same two window flags on the UI thread and then
 * reports success.
 */
package com.quaviro.nativeplugin.plugins;

import android.view.WindowManager;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.Map;

/**
 * LockScreenPlugin
 * 1.exec('showWhenLocked',params)
 * 2.exec('hideWhenLocked',params)
 */
@NativePluginHandlerRegister(pluginName = LockScreenPlugin.PLUGIN_CODE)
public class LockScreenPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "lockScreen";

    /**
     * Only delegates to the base class, so no window flags are reset when the plugin is destroyed.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * uiThread = true asks the dispatcher to run this on the UI thread, where window flags are
     * changed.
     */
    @NativeMethod(uiThread = true)
    public void showWhenLocked(Map<String, Object> params, ICallbackContext callbackContext) {
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        callbackContext.success();
    }

    @NativeMethod(uiThread = true)
    public void hideWhenLocked(Map<String, Object> params, ICallbackContext callbackContext) {
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        callbackContext.success();
    }


}
