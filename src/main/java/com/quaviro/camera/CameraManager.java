package com.quaviro.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Drives one camera for a preview surface and hands single NV21 preview frames to a handler:
 * message what as requested, obj the frame bytes, arg1 the height and arg2 the width.
 * The default camera is the front one (face capture) when the device has it.
 */
public class CameraManager {
    private final int facing;
    private Camera camera;
    private boolean previewing;

    public CameraManager(Context context) {
        this(context, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public CameraManager(Context context, int facing) {
        this.facing = facing;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null)
            return;
        Camera opened = Camera.open(findCamera());
        if (opened == null)
            throw new IOException("camera not available");
        try {
            opened.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e;
        }
        camera = opened;
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return 0;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to the handler once; call again for the following one. */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera == null || !previewing)
            return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(message, size.height, size.width, data).sendToTarget();
            }
        });
    }
}
