// Stand-in for PluginEntry of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): a service name and the plugin class that serves it, made on first use.
package org.apache.cordova260.api;

import org.apache.cordova260.CordovaWebView;

public class PluginEntry {
    public String service;
    public String pluginClass;
    public CordovaPlugin plugin;
    public boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }

    public PluginEntry(String service, CordovaPlugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.pluginClass = plugin.getClass().getName();
    }

    /** Makes (once) and initializes the plugin; null when the class cannot be made. */
    public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface ctx) {
        if (plugin != null) {
            return plugin;
        }
        try {
            plugin = (CordovaPlugin) Class.forName(pluginClass).newInstance();
            plugin.initialize(ctx, webView);
            return plugin;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding plugin " + pluginClass + ".");
        }
        return null;
    }
}
