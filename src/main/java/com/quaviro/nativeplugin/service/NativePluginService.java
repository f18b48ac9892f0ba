/*
 * Android service that starts and stops engine services on request. Each START or STOP intent
 * carries an entry, and that entry's engine and entry point form the key of a map of running
 * services. START creates, inits and starts a service at most once per key. STOP stops the one
 * under the key and stops this service when none remain. Destroying this service stops every
 * service still in the map.
 */
package com.quaviro.nativeplugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaviro.AppContainer;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 按页面请求启动/停止引擎服务（action为START或STOP，extra "entryInfo"）。
 */
public class NativePluginService extends Service {
    protected final Map<String, IService> services = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        EntryInfo entryInfo = (EntryInfo) intent.getSerializableExtra("entryInfo");
        if (entryInfo == null) return START_NOT_STICKY;
        // An engine E and entry point "index" give the key "E:index". A second START for the same
        // key is ignored.
        String key = entryInfo.getEngine() + ":" + entryInfo.getEntryPoint();
        if ("START".equals(intent.getAction())) {
            if (!services.containsKey(key)) {
                IEngine engine = AppContainer.instance.getEngineImpl(entryInfo.getEngine());
                IService service = engine == null ? null : engine.createEngineService();
                if (service != null) {
                    service.init(this, entryInfo);
                    service.startService();
                    services.put(key, service);
                }
            }
        } else if ("STOP".equals(intent.getAction())) {
            IService service = services.remove(key);
            if (service != null) service.stopService();
            // This also runs when the key was unknown, so a STOP with nothing running ends the
            // service.
            if (services.isEmpty()) stopSelf();
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (IService service : services.values()) {
            service.stopService();
        }
        services.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound.
        return null;
    }
}
