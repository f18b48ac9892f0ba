/*
 * Weex module that hands a JS orientation-change listener to the "device" channel inside the
 * params map.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

@WeexModuleRegister(moduleName = "DeviceModule", forwardPluginName = "device")
public class DeviceModule extends ModuleMappingBase {

    @JSMethod
    public void setOnOrientationChangedListener(Map<String, Object> params, JSCallback listener) throws Throwable {
        // Writes into the caller's map, so params must not be null; the callback travels as the
        // "listener" entry, not as the success callback.
        params.put("listener", listener);
        executeChannel("device", "setOnOrientationChangedListener", params, null, null);
    }

}
