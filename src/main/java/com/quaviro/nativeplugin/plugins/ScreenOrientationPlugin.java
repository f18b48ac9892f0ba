/*
 * Sets the activity's requested screen orientation from a type string, under the plugin name
 * "screenRotation".
 */
package com.quaviro.nativeplugin.plugins;

import android.content.pm.ActivityInfo;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = ScreenOrientationPlugin.PLUGIN_CODE)
public class ScreenOrientationPlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "screenRotation";

    @NativeMethod
    public void setOrientation(Map<String, Object> params, ICallbackContext callbackContext) {
        String type = (String) params.get("type");
        // "portrait", "landscape" and "user" map to the matching ActivityInfo constants, and any
        // other string leaves the orientation unchanged; a null type throws in the switch, which
        // execMethod reports as an error.
        switch (type) {
            case "portrait":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case "landscape":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case "user":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
        }
    }
}
