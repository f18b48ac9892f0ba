/*
 * Routes all of its calls to the native plugin named "media", which the constructor sets; it
 * defines no actions of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

public class MediaPlugin extends PluginMappingBase {
    public MediaPlugin(){
        super();
        this.setNativePluginName("media");
    }
}
