/*
 * Weex module registered as "CameraModule" with forward plugin name "camera", exposing six media
 * actions that each pass the JS params map unchanged to the same-named action of the "camera"
 * channel. Every method is marked uiThread = false, so Weex does not dispatch it on the UI thread.
 * Each hands its single callback over as the success callback and null as the fail callback, so a
 * failure has no separate JS callback here.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

@WeexModuleRegister(moduleName = "CameraModule", forwardPluginName = "camera")
public class CameraModule extends ModuleMappingBase {

    /**
     * JS method names and channel action strings are identical; the parameter named
     * callbackContext is a Weex JSCallback, not a Cordova context.
     */
    @JSMethod(uiThread = false)
    public void captureImage(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "captureImage", jsonParams, callbackContext, null);
    }

    @JSMethod(uiThread = false)
    public void selectImage(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "selectImage", jsonParams, callbackContext, null);
    }

    @JSMethod(uiThread = false)
    public void cropImage(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "cropImage", jsonParams, callbackContext, null);
    }

    @JSMethod(uiThread = false)
    public void compressImage(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "compressImage", jsonParams, callbackContext, null);
    }

    @JSMethod(uiThread = false)
    public void captureVideo(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "captureVideo", jsonParams, callbackContext, null);
    }

    @JSMethod(uiThread = false)
    public void captureAudio(Map<String, Object> jsonParams, JSCallback callbackContext) throws Throwable{
        executeChannel("camera", "captureAudio", jsonParams, callbackContext, null);
    }

}
