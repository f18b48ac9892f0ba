/*
 * Sets the native plugin name to broadcast when constructed and declares no methods of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

/**
 * 发送广播和监听广播相关的工具类。
 */
public class BroadcastPlugin extends PluginMappingBase {

    public BroadcastPlugin(){
        this.setNativePluginName("broadcast");
    }
}
