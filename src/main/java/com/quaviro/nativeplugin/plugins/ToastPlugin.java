/*
 * Shows a short toast with the "message" parameter, placed by an optional gravity string, then
 * reports success. The annotation's uiThread = true marks the method to be run on the UI thread.
 */
package com.quaviro.nativeplugin.plugins;

import android.view.Gravity;
import android.widget.Toast;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.Util;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = ToastPlugin.PLUGIN_CODE)
public class ToastPlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "toast";

    @NativeMethod(uiThread = true)
    public void show(Map<String, Object> params, ICallbackContext callbackContext) {
        String message = (String) params.get("message");
        // A missing gravity defaults to "". Like any value other than "center" or "top", it falls
        // through to the bottom case.
        String gravityString = Util.getMapValue(params, "gravity", "");
        int gravity;
        switch (gravityString) {
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "top":
                gravity = Gravity.TOP;
                break;
            default:
                gravity = Gravity.BOTTOM;
        }
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        // Only the gravity changes; the toast's current offsets are passed back unchanged.
        toast.setGravity(gravity, toast.getXOffset(), toast.getYOffset());
        toast.show();
        callbackContext.success();
    }
}
