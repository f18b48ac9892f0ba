/*
 * Starts Flutter through FlutterBoost when the service starts, then fires a "startService" global
 * event carrying the entry point on the shared native plugin channel. The context and entry info
 * come from init.
 */
package com.quaviro.flutter.nativeplugin.service;

import android.content.Context;

import com.quaviro.flutter.nativeplugin.FlutterEngine;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.service.IService;
import com.idlefish.flutterboost.FlutterBoost;

import java.util.HashMap;
import java.util.Map;

public class FlutterService implements IService {

    protected Context context;
    protected EntryInfo entryInfo;

    @Override
    public void init(Context context, EntryInfo entryInfo) {
        this.context = context;
        this.entryInfo = entryInfo;
    }

    @Override
    public void startService() {
        // init must have run first, otherwise entryInfo is null and getEntryPoint throws.
        FlutterBoost.instance().doInitialFlutter();
        Map<String, Object> params = new HashMap();
        params.put("entryPoint", entryInfo.getEntryPoint());
        FlutterEngine.getNativePluginChannel().fireGlobalEvent("startService", params);

    }

    @Override
    public void stopService() {

    }
}
