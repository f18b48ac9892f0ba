package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The pusher's camera: picks the front or back camera the snapshot asks for, opens it with the
 * preview size closest to the video size, and writes what the opened camera reports back into the
 * snapshot. PushConfigSnapshot holds the push settings the pipeline reads.
 */
public class PushConfig {
    private Camera camera;
    private int cameraId = -1;
    private PushConfigSnapshot config;

    /**
     * Chooses the camera for the snapshot. False while a camera is still held, so one is never
     * opened twice.
     */
    final boolean prepare(CameraPusher pusher, PushConfigSnapshot config) {
        if (camera != null) {
            return false;
        }
        this.config = config;
        boolean front = config.cameraParams.frontCamera;
        cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                cameraId = i;
                break;
            }
        }
        // Without a camera on the wanted side the first one is used.
        if (cameraId == -1 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }
        return true;
    }

    /**
     * Opens the chosen camera at the video frame rate and the closest preview size. False when
     * there is no camera or it cannot be opened (taken, or no permission).
     */
    final boolean open(CameraPusher pusher) {
        if (cameraId == -1 || config == null) {
            return false;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Camera.Parameters parameters = camera.getParameters();
            // The sensor is landscape, so a portrait video asks for the swapped size.
            int wantWidth = Math.max(config.videoWidth, config.videoHeight);
            int wantHeight = Math.min(config.videoWidth, config.videoHeight);
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), wantWidth, wantHeight);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            Camera.Size preview = camera.getParameters().getPreviewSize();
            config.cameraInfo.frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            config.cameraInfo.orientation = info.orientation;
            config.cameraInfo.width = preview.width;
            config.cameraInfo.height = preview.height;
            config.cameraInfo.focusAreaSupported = parameters.getMaxNumFocusAreas() > 0;
            config.cameraInfo.meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
            config.cameraParams.rotation = info.orientation;
            config.cameraParams.captureWidth = preview.width;
            config.cameraParams.captureHeight = preview.height;
            // The capture size is the preview turned upright.
            boolean sideways = info.orientation == 90 || info.orientation == 270;
            config.captureWidth = sideways ? preview.height : preview.width;
            config.captureHeight = sideways ? preview.width : preview.height;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    final Camera getCamera(CameraPusher pusher) {
        return camera;
    }

    /**
     * Asks for the other camera side; the switch itself runs on the GL thread. False when the
     * camera already faces that way.
     */
    final boolean switchCamera(CameraPusher pusher, boolean front) {
        if (pusher.config.cameraParams.frontCamera == front) {
            return false;
        }
        pusher.switchCamera();
        return true;
    }

    /** Stops the preview and gives the camera back. */
    final void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    /** Releases the camera and forgets the choice, so the next prepare picks again. */
    final void reset() {
        release();
        cameraId = -1;
        config = null;
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            long diff = Math.abs((long) size.width * size.height - (long) width * height)
                    + Math.abs(size.width * height - size.height * width);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    public interface FocusListener {
        /** Called on the main thread with the focus square, in view coordinates, of a tap. */
        void onFocusIndicator(Rect focusRect);
    }

    /** What the opened camera reports. */
    public static class CameraInfo {
        public boolean frontFacing;
        public int orientation;
        public int width;
        public int height;
        public boolean focusAreaSupported;
        public boolean meteringAreaSupported;
    }

    /** The camera side asked for and the capture geometry in use. */
    public static class CameraParams {
        public boolean frontCamera = true;
        public int rotation;
        public int captureWidth;
        public int captureHeight;
        public boolean focusEnabled = true;
    }

    /** The push settings; bitrates are in kbps. */
    public static class PushConfigSnapshot {
        public WeakReference<Context> contextRef;
        public CameraInfo cameraInfo = new CameraInfo();
        public CameraParams cameraParams = new CameraParams();
        public boolean useFrontCamera = true;
        public int captureWidth;
        public int captureHeight;
        public int videoWidth = 360;
        public int videoHeight = 640;
        /** The hardware encoder's frame size. */
        public int width = 360;
        public int height = 640;
        public int encodeWidth;
        public int encodeHeight;
        public int fps = 20;
        public int gop = 3;
        public int videoBitrate = 700;
        public int minVideoBitrate = 300;
        public int maxVideoBitrate = 1000;
        /** The hardware encoder's current bitrate. */
        public int bitrate = 700;
        public boolean hwEncode;
        public boolean preInitHwEncoder;
        public boolean useVbr;
        public boolean highProfile;
        public boolean encodeReady;
        public int encodeOption;
        public int encodeParams;
        public int encodeLevel;
        public int encodeExtra;
        public boolean mirror;
        public boolean flipHorizontal;
        public int beautyLevel;
        public int brightnessLevel;
        public String greenScreenFile;
        public boolean autoAdjustResolution;
        public FocusListener focusListener;

        public PushConfigSnapshot copy() {
            PushConfigSnapshot copy = new PushConfigSnapshot();
            copy.contextRef = contextRef;
            copy.cameraInfo.frontFacing = cameraInfo.frontFacing;
            copy.cameraInfo.orientation = cameraInfo.orientation;
            copy.cameraInfo.width = cameraInfo.width;
            copy.cameraInfo.height = cameraInfo.height;
            copy.cameraInfo.focusAreaSupported = cameraInfo.focusAreaSupported;
            copy.cameraInfo.meteringAreaSupported = cameraInfo.meteringAreaSupported;
            copy.cameraParams.frontCamera = cameraParams.frontCamera;
            copy.cameraParams.rotation = cameraParams.rotation;
            copy.cameraParams.captureWidth = cameraParams.captureWidth;
            copy.cameraParams.captureHeight = cameraParams.captureHeight;
            copy.cameraParams.focusEnabled = cameraParams.focusEnabled;
            copy.useFrontCamera = useFrontCamera;
            copy.captureWidth = captureWidth;
            copy.captureHeight = captureHeight;
            copy.videoWidth = videoWidth;
            copy.videoHeight = videoHeight;
            copy.width = width;
            copy.height = height;
            copy.encodeWidth = encodeWidth;
            copy.encodeHeight = encodeHeight;
            copy.fps = fps;
            copy.gop = gop;
            copy.videoBitrate = videoBitrate;
            copy.minVideoBitrate = minVideoBitrate;
            copy.maxVideoBitrate = maxVideoBitrate;
            copy.bitrate = bitrate;
            copy.hwEncode = hwEncode;
            copy.preInitHwEncoder = preInitHwEncoder;
            copy.useVbr = useVbr;
            copy.highProfile = highProfile;
            copy.encodeReady = encodeReady;
            copy.encodeOption = encodeOption;
            copy.encodeParams = encodeParams;
            copy.encodeLevel = encodeLevel;
            copy.encodeExtra = encodeExtra;
            copy.mirror = mirror;
            copy.flipHorizontal = flipHorizontal;
            copy.beautyLevel = beautyLevel;
            copy.brightnessLevel = brightnessLevel;
            copy.greenScreenFile = greenScreenFile;
            copy.autoAdjustResolution = autoAdjustResolution;
            copy.focusListener = focusListener;
            return copy;
        }
    }
}
