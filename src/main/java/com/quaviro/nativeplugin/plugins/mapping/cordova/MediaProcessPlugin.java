/*
 * Passes every MediaProcessPlugin call from Cordova straight to the native plugin named
 * "mediaProcess", with no mapping of its own here.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

/**
 * @Description:  多媒体加工相关
 */
@CordovaPluginRegister(pluginName = "MediaProcessPlugin")
public class MediaProcessPlugin extends PluginMappingBase {

    public MediaProcessPlugin() {
        super();
        setNativePluginName("mediaProcess");
    }

}
