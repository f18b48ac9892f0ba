/*
 * Exposes media helpers to the page: measuring a file's duration, saving a screenshot to a path,
 * and starting and stopping screen recording. Screenshots use a throwaway ScreenCapture. Recording
 * keeps its ScreenCapture in the screenCapture field so that stopScreenRecord can reach it.
 * Recording must therefore be started before it is stopped, and a second start replaces the stored
 * reference.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.graphics.Bitmap;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.BitmapUtil;
import com.quaviro.utils.Method;
import com.quaviro.utils.MediaDurationMeasurer;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.media.ScreenCapture;
import com.quaviro.utils.permissions.PermissionDetector;

import java.util.Map;

/**
 * 1.exec('getDuration',{filePath:''})
 * 2.exec('screenShot',{filePath:windows/CaptureDir})
 * 3.exec('startScreenRecord',{filePath:windows/CaptureDir}) then exec('stopScreenRecord')
 * 4.exec('stopScreenRecord')
 */
@NativePluginHandlerRegister(pluginName = MediaPlugin.PLUGIN_CODE)
public class MediaPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "media";

    /**
     * Holds the active recorder between startScreenRecord and stopScreenRecord, and is null when
     * no recording is active.
     */
    protected ScreenCapture screenCapture;

    @NativeMethod
    public void getDuration(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        String filePath = (String) params.get("filePath");
        // The value is passed to the callback unchanged; its unit is whatever
        // MediaDurationMeasurer returns.
        int duration = MediaDurationMeasurer.getDuration(filePath);
        callbackContext.success(duration);
    }

    @NativeMethod
    public void screenShot(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        String filePath = (String) params.get("filePath");
        // A local instance that shadows the field, so taking a screenshot never touches an active
        // recording.
        ScreenCapture screenCapture = new ScreenCapture();
        Bitmap bitmap = screenCapture.screenShot(getActivity());
        BitmapUtil.save(bitmap, filePath);
        callbackContext.success();
    }

    @NativeMethod
    public void startScreenRecord(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        // Recording starts only after all three permissions are granted. A refused permission goes
        // to the fail callback, which reports it as the error.
        new PermissionDetector().setSuccessCallback(() -> {
            String filePath = (String) params.get("filePath");
            screenCapture = new ScreenCapture();
            // The outcome reaches the page asynchronously: the first action reports success, and
            // the second reports the failure's stack text from ExceptionUtil.
            screenCapture.startScreenRecord(getActivity(), filePath, new Method.Action() {
                @Override
                public void invoke() throws Throwable {
                    callbackContext.success();
                }
            }, new Method.Action1<Throwable>() {
                @Override
                public void invoke(Throwable throwable) throws Throwable {
                    callbackContext.error(ExceptionUtil.getRealExceptionStack(throwable));
                }
            });
        }).setFailCallback(perm -> {
            callbackContext.error(perm);
        }).requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    @NativeMethod
    public void stopScreenRecord(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        // The exception propagates to the caller instead of going through callbackContext.
        if (screenCapture == null) throw new Exception("are you forget startScreenRecord?");
        if (screenCapture != null) {
            screenCapture.stopScreenRecord();
            // Cleared so that a repeated stop throws rather than stopping the same recorder twice.
            screenCapture = null;
        }
        callbackContext.success();
    }
}
