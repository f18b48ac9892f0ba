/*
 * Passes every LockScreenPlugin call from Cordova straight to the native plugin named
 * "lockScreen", with no mapping code of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

@CordovaPluginRegister(pluginName = "LockScreenPlugin")
public class LockScreenPlugin extends PluginMappingBase {
    public LockScreenPlugin() {
        super();
        setNativePluginName("lockScreen");
    }
}
