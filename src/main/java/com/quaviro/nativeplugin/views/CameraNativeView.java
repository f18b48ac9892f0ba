/*
 * Shows a camera preview as a native view and exposes takePicture, which saves a JPEG and reports
 * its path. The constructor registers the view for lifecycle events. createView builds the
 * CameraView and tries to start it. Each resume requests the CAMERA permission and restarts the
 * preview when it is granted, and each pause stops it. takePicture attaches a one-shot callback
 * before triggering capture. That callback writes the raw JPEG and rotates it by the angle
 * BitmapUtil reports, mirroring front-camera shots. It then crops the height to the view's aspect
 * ratio, rewrites the same file and passes the path to the caller.
 */
package com.quaviro.nativeplugin.views;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;
import com.quaviro.utils.BitmapUtil;
import com.quaviro.utils.FileUtil;
import com.quaviro.utils.permissions.PermissionDetector;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CameraNativeView extends NativeViewAbstract implements LifecycleObserver {
    /**
     * Null until createView; setFacing and takePicture dereference it, so both require createView
     * to have run.
     */
    protected CameraView cameraView;

    /**
     * 构造方法，注册生命周期侦听
     *
     * @param nativeViewChannel 对应的 NativeViewChannel
     */
    public CameraNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
        // Without this registration onResume and onPause would never fire, and the preview would
        // never restart after a pause.
        nativePluginChannel.addLifecycleObserver(this);
    }

    @NativeViewProp(name = "facing")
    public void setFacing(String facing) {
        // Any value other than "front", null included, selects the back camera.
        if ("front".equals(facing)) {
            cameraView.setFacing(CameraView.FACING_FRONT);
        } else {
            cameraView.setFacing(CameraView.FACING_BACK);
        }
    }

    @NativeMethod
    public void takePicture(Map<String, Object> params, ICallbackContext callbackContext) {
        // A fresh callback per call carries this call's params and callbackContext; the result
        // arrives asynchronously after takePicture below.
        cameraView.addCallback(new CameraView.Callback() {
            /**
             * Called when a picture has been taken.
             *
             * @param cameraView The associated {@link CameraView}.
             * @param data       JPEG data.
             */
            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                super.onPictureTaken(cameraView, data);
                OutputStream os = null;
                try {
                    // Removed first so later pictures are not handled again with this call's
                    // params and callback.
                    cameraView.removeCallback(this);
                    String savePath = (String) params.get("savePath");
                    // The default name has one-second resolution, so two pictures taken within the
                    // same second share a path and the second overwrites the first.
                    if (TextUtils.isEmpty(savePath)) {
                        savePath = getContext().getCacheDir().getAbsolutePath() + "/camera_view/" +
                                new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()) +
                                ".jpg";
                    }
                    FileUtil.checkParentDir(new File(savePath));
                    File saveFile = new File(savePath);
                    os = new FileOutputStream(saveFile);
                    os.write(data);
                    // Closed here so the JPEG is complete on disk before its rotation is read from
                    // the file; the finally block closes os only if writing threw first.
                    os.close();

                    int rotation = BitmapUtil.getRotation(saveFile.getAbsolutePath());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    if (cameraView.getFacing() == CameraView.FACING_FRONT) {
                        // Applied after the rotation, the negative x scale mirrors front-camera
                        // images horizontally.
                        matrix.postScale(-1, 1);
                    }
                    Bitmap imageBitmap = BitmapFactory.decodeFile(savePath);
                    Bitmap matrixedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
                            imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                    // Each intermediate bitmap is recycled as soon as its successor exists, so at
                    // most two full-size bitmaps are held at once.
                    imageBitmap.recycle();

                    int newBmHeight = matrixedBitmap.getHeight();
                    // If the view has not been measured yet, the full rotated height is kept.
                    if (cameraView.getWidth() > 0 && cameraView.getHeight() > 0) {
                        // Height is scaled to keep the view's aspect ratio at the bitmap's width,
                        // e.g. bitmap 1080x1920 and view 1080x1500 give 1500, so the bottom 420
                        // rows are dropped; view 720x1500 gives 2250, capped to 1920, so nothing
                        // is cut.
                        newBmHeight = (int) Math.floor(1.0 * matrixedBitmap.getWidth() / cameraView.getWidth() * cameraView.getHeight());
                        newBmHeight = Math.min(newBmHeight, matrixedBitmap.getHeight());
                    }
                    // The crop always starts at row 0, so only the bottom of the image is ever
                    // removed.
                    Bitmap newBm = Bitmap.createBitmap(matrixedBitmap, 0, 0,
                            matrixedBitmap.getWidth(), newBmHeight, null, true);
                    matrixedBitmap.recycle();
                    // Overwrites the raw JPEG at the same path, so the caller only ever sees the
                    // processed image.
                    BitmapUtil.save(newBm, savePath);
                    newBm.recycle();
                    callbackContext.success(savePath);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    callbackContext.error(throwable);
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
        // Only starts the capture; success or error is delivered later through the callback added
        // above.
        cameraView.takePicture();
    }

    /**
     * 创建视图
     */
    @Override
    public View createView() {
        cameraView = new CameraView(getContext());
        // The preview is fixed at 16:9; the crop in takePicture then follows the view's real
        // measured size.
        cameraView.setAspectRatio(AspectRatio.parse("16:9"));
        // Tried once at creation before any permission request; a failure is only logged, and
        // onResume can start it again.
        startCamera();
        return cameraView;
    }

    protected void startCamera() {
        if (cameraView != null) {
            try {
                // Exceptions are caught so a failed start never breaks view creation or the
                // permission callback.
                cameraView.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void stopCamera() {
        if (cameraView != null) {
            cameraView.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The permission is requested on every resume, and the camera starts only from the success
        // callback.
        new PermissionDetector(getContext())
                .setSuccessCallback(this::startCamera)
                .requestEach(Manifest.permission.CAMERA);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Unlike startCamera, stopCamera catches nothing, so a failure in stop propagates to the
        // lifecycle dispatch.
        stopCamera();
    }
}
