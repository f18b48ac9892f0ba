/*
 * Routes all of its calls to the native plugin named "mediaProcess", which the constructor sets;
 * it defines no actions of its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

public class MediaProcessPlugin extends PluginMappingBase {
    public MediaProcessPlugin(){
        super();
        this.setNativePluginName("mediaProcess");
    }
}
