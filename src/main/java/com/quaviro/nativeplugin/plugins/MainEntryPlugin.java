/*
 * Opens a new main-entry activity and lets the opened page talk back to its opener. start merges
 * the call params into the channel's stored EntryInfo and launches the result activity. It then
 * registers an intercept that turns the returned result into success or error on the caller's
 * callback. The opened page can read its arguments and entry point, store a result under the
 * "result" extra, close itself, or replace itself with a new entry.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.Util;

import java.io.Serializable;
import java.util.Map;

/**
 * mainEntry
 * 1.exec('start')
 * 2.exec('getArguments')
 * 3.exec('setResult')
 * 4.exec('close')
 * 5.exec('replace')
 */
@NativePluginHandlerRegister(pluginName = MainEntryPlugin.PLUGIN_CODE)
public class MainEntryPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "mainEntry";


    @NativeMethod
    public void start(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        // animated defaults to true, so the no-animation extra is only added when the caller
        // passes false explicitly.
        boolean animated = Util.getMapValue(params, "animated", true);
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);
        entryInfo = EntryInfo.parseMap(entryInfo, params);
        Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod().invoke(getActivity(), entryInfo);
        if (!animated) {
            intent.putExtra("EXTRA_ACTIVITY_NO_ANIMATION", true);
        }
        this.getActivity().startActivityForResult(intent, 1);

        // The callback is not answered here; it stays pending until the started activity returns a
        // result to the intercept.
        this.addActivityResultIntercept(createActivityCallbackIntercept(callbackContext));
    }

    @NativeMethod
    public void getArguments(Map<String, Object> params, ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);
        callbackContext.success(entryInfo.getArguments());
    }

    @NativeMethod
    public void getEntryPoint(Map<String, Object> params, ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);
        callbackContext.success(entryInfo.getEntryPoint());
    }

    @NativeMethod
    public void setResult(Map<String, Object> params, ICallbackContext callbackContext) {
        Intent i = new Intent();
        Object data = params.get("data");
        // The value must be Serializable or the cast throws ClassCastException. A missing "data"
        // key stores a null extra.
        i.putExtra("result", (Serializable) data);
        // -1 equals Activity.RESULT_OK, which the intercept maps to callbackContext.success.
        this.getActivity().setResult(-1, i);
        callbackContext.success();
    }

    @NativeMethod
    public void close(Object params, ICallbackContext callbackContext) {
        this.getActivity().finish();
        callbackContext.success();
    }

    @NativeMethod
    public void replace(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        // The current activity is finished first, then start launches the new entry from it with
        // the same params and callback.
        this.getActivity().finish();
        start(params, callbackContext);
    }

    public static IActivityResultIntercept createActivityCallbackIntercept(ICallbackContext callbackContext) {
        // The request code is ignored, so any activity result routed to this intercept answers the
        // callback. A null intent gives a null result, and any non-OK code, including cancel, is
        // reported through error.
        return ((requestCode, resultCode, data) -> {
            Object result = null;
            if (data != null) {
                result = data.getSerializableExtra("result");
            }
            if (resultCode == Activity.RESULT_OK) {
                callbackContext.success(result);
            } else {
                callbackContext.error(result);
            }
        });
    }
}
