/*
 * Passes every MediaPlugin call from Cordova straight to the native plugin named "media", with no
 * mapping code of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

/**
 * @Description:  多媒体采集相关
 */
@CordovaPluginRegister(pluginName = "MediaPlugin")
public class MediaPlugin extends PluginMappingBase {

    public MediaPlugin() {
        super();
        setNativePluginName("media");
    }
}
