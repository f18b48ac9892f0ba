/*
 * Exposes camera, gallery, crop, compression, video, audio and image-to-Base64 operations to the
 * plugin channel under the name "camera". Each media method first requests storage and camera
 * permissions. In the success callback it builds a new CameraControl from the activity, the call's
 * params and its callback context, and starts the operation. Every media method except
 * compressImage then registers an activity-result intercept that forwards results to that same
 * CameraControl. imgToBase64 requests no permission and answers directly with the encoded file.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quaviro.camera.CameraControl;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.GraphicsHelper;
import com.quaviro.utils.Method;
import com.quaviro.utils.permissions.PermissionDetector;

import java.io.ByteArrayOutputStream;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = "camera")
public class CameraPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "camera";

    /**
     * Requests WRITE_EXTERNAL_STORAGE and CAMERA through PermissionDetector and runs
     * successCallback only from the detector's success callback. No fail callback is set, so a
     * media method sends no error from here when permission is refused.
     */
    protected void ensureCameraPermission(Method.Action successCallback) {
        new PermissionDetector(getContext())
                .setSuccessCallback(successCallback)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
    }

    /**
     * 拍摄图像
     */
    @NativeMethod
    public void captureImage(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            // A new CameraControl is created per call, so each call keeps its own params and
            // callbackContext, and concurrent calls do not share state through this object.
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            cameraControl.captureImage();
            // The lambda captures this CameraControl, so the activity result is delivered to the
            // instance that launched the request and holds the caller's callbackContext.
            addActivityResultIntercept((requestCode, resultCode, data) -> cameraControl.onActivityResult(requestCode, resultCode, data));
        });
    }

    /**
     * 选择本地媒体相册
     */
    @NativeMethod
    public void selectImage(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            cameraControl.selectImage();
            addActivityResultIntercept((requestCode, resultCode, data) -> cameraControl.onActivityResult(requestCode, resultCode, data));
        });
    }

    @NativeMethod
    public void cropImage(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            cameraControl.cropImage();
            addActivityResultIntercept((requestCode, resultCode, data) -> cameraControl.onActivityResult(requestCode, resultCode, data));
        });
    }

    @NativeMethod
    public void compressImage(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            // Unlike the other media methods, no activity-result intercept is registered, so any
            // reply must come from CameraControl.compressImage itself.
            cameraControl.compressImage();
        });
    }

    /**
     * 录制视频
     */
    @NativeMethod
    public void captureVideo(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            cameraControl.captureVideo();
            addActivityResultIntercept((requestCode, resultCode, data) -> cameraControl.onActivityResult(requestCode, resultCode, data));
        });
    }

    /**
     * 录制音频
     */
    @NativeMethod
    public void captureAudio(Map<String, Object> params, final ICallbackContext callbackContext) {
        ensureCameraPermission(() -> {
            CameraControl cameraControl = new CameraControl(getActivity(), params, callbackContext);
            cameraControl.captureAudio();
            addActivityResultIntercept((requestCode, resultCode, data) -> cameraControl.onActivityResult(requestCode, resultCode, data));
        });
    }

    @NativeMethod
    public void imgToBase64(Map<String, Object> params, final ICallbackContext callbackContext) {
        // imgPath is required: if the key is missing, toString throws NullPointerException before
        // anything is decoded.
        String imgPath = params.get("imgPath").toString();
        // Default JPEG quality when the caller passes none.
        int quality = 50;
        if (params.get("quality") != null) {
            // The value must arrive as an Integer; another numeric type such as Double throws
            // ClassCastException here.
            quality = (Integer) params.get("quality");
        }
        Bitmap bm = BitmapFactory.decodeFile(imgPath);
        byte[] bytes;
        // Any quality other than 100 re-encodes the bitmap as JPEG at that quality, for example 50
        // by default. Exactly 100 uses GraphicsHelper.bitmap2Bytes instead.
        if (quality != 100) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            bytes = baos.toByteArray();
        } else {
            bytes = GraphicsHelper.bitmap2Bytes(bm);
        }
        // Base64.DEFAULT wraps the output with line breaks, so callers receive multi-line text for
        // larger images.
        String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
        callbackContext.success(base64Str);
    }
}
