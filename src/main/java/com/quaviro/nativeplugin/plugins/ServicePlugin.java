/*
 * Turns two native calls, start and stop, into service requests for NativePluginService. Each
 * parses the incoming parameter map into an EntryInfo and puts it in an explicit intent. The
 * intent is tagged with a START or STOP action and handed to startService. Neither method reports
 * anything back through the callback context.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.service.NativePluginService;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = ServicePlugin.PLUGIN_CODE)
public class ServicePlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "service";

    @NativeMethod
    public void start(Map<String, Object> params, ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfo.parseMap(null, params);
        Intent intent = new Intent(getContext(), NativePluginService.class);
        // Pins the intent to this app's own package in addition to naming the service class.
        intent.setPackage(getContext().getPackageName());
        intent.setAction("START");
        intent.putExtra("entryInfo", entryInfo);
        getContext().startService(intent);
    }

    @NativeMethod
    public void stop(Map<String, Object> params, ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfo.parseMap(null, params);
        Intent intent = new Intent(getContext(), NativePluginService.class);
        intent.setPackage(getContext().getPackageName());
        // Stop is also delivered through startService, so the action string is what tells it apart
        // from start.
        intent.setAction("STOP");
        intent.putExtra("entryInfo", entryInfo);
        getContext().startService(intent);
    }
}
