// Stand-in for PluginManager of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): keeps the services and runs a page's exec call on its plugin.
package org.apache.cordova260.api;

import android.util.Log;

import org.apache.cordova260.CordovaWebView;
import org.json.JSONException;

import java.util.LinkedHashMap;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private final LinkedHashMap<String, PluginEntry> entries = new LinkedHashMap<>();
    private final CordovaWebView app;
    private final CordovaInterface ctx;

    public PluginManager(CordovaWebView app, CordovaInterface ctx) {
        this.app = app;
        this.ctx = ctx;
    }

    public void addService(String service, String className) {
        addService(new PluginEntry(service, className, false));
    }

    public void addService(PluginEntry entry) {
        entries.put(entry.service, entry);
        if (entry.plugin != null) {
            entry.plugin.initialize(ctx, app);
        } else if (entry.onload) {
            entry.createPlugin(app, ctx);
        }
    }

    /** The service's plugin, made on first use; null for an unknown service. */
    public CordovaPlugin getPlugin(String service) {
        PluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }
        CordovaPlugin plugin = entry.plugin;
        if (plugin == null) {
            plugin = entry.createPlugin(app, ctx);
            // A subclass's createPlugin may answer without keeping it.
            entry.plugin = plugin;
        }
        return plugin;
    }

    /** A page's exec call: the plugin answers through the CallbackContext; failures answer here. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.d(TAG, "exec() call to unknown plugin: " + service);
            app.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
            return;
        }
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public void onDestroy() {
        for (PluginEntry entry : entries.values()) {
            if (entry.plugin != null) {
                entry.plugin.onDestroy();
            }
        }
    }
}
