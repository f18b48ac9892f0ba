/*
 * Registers the Cordova name BroadcastPlugin and, in its constructor, points it at the native
 * plugin named broadcast; it defines no action methods of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

@CordovaPluginRegister(pluginName = "BroadcastPlugin") // 由cordova.js直接调用这里, 由java转发到native插件处理
public class BroadcastPlugin extends PluginMappingBase {

    public BroadcastPlugin() {
        setNativePluginName("broadcast");
    }
}
