/*
 * Takes screenshots of an activity and records the screen, with microphone audio, into a file
 * through MediaProjection. screenShot copies the window's drawing cache. Recording first asks the
 * user for capture consent through the activity's result dispatch. onScreenRecordResult then gets
 * a projection, and startRecord prepares a MediaRecorder and mirrors the display onto its surface.
 * stopScreenRecord releases the recorder, then the virtual display, then the projection. The three
 * fields hold this state between start and stop.
 */
package com.quaviro.utils.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quaviro.utils.Method;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.IActivityResultActionManager;

import java.io.IOException;

public class ScreenCapture {

    MediaProjection mediaProjection;
    MediaRecorder mediaRecorder;
    VirtualDisplay virtualDisplay;

    /**
     * Crops the cached bitmap from its top-left corner to the default display's width and height
     * in pixels; the cache is cleared after the copy.
     */
    public Bitmap screenShot(Activity activity) {
        View v = activity.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Bitmap bp = Bitmap.createBitmap(bmp, 0, 0, dm.widthPixels, dm.heightPixels);
        v.destroyDrawingCache();
        return bp;
    }

    // Only works when the activity can dispatch activity results to an ActivityResultAction
    public void startScreenRecord(Activity activity, String filePath, Method.Action successAction, Method.Action1<Throwable> failAction) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (activity instanceof IActivityResultActionManager) {
            IActivityResultActionManager activityResultActionManager = (IActivityResultActionManager) activity;
            activityResultActionManager.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), new ActivityResultAction(activityResultActionManager) {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try {
                        onScreenRecordResult(activity, filePath, requestCode, resultCode, data);
                        successAction.invoke();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        try {
                            failAction.invoke(e);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * requestCode is not used; resultCode and data are the consent result and go unchanged to
     * getMediaProjection.
     */
    protected void onScreenRecordResult(Activity activity, String saveFilePath, int requestCode, int resultCode, Intent data) throws IOException {

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);

        startRecord(activity, saveFilePath);
    }

    /**
     * Width, height and density come from the default display, so the video and the virtual
     * display match the screen in pixels.
     */
    protected void startRecord(Activity activity, String filePath) throws IOException {

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int dpi = displayMetrics.densityDpi;

        mediaRecorder = initRecorder(width, height, filePath);

        // Mirror the screen onto the recorder's input surface
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("screenRecord",
                    width,
                    height,
                    dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(),
                    null,
                    null);
        } catch (RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            throw e;
        }
        // Started only after the surface is attached, so recording begins with frames flowing.
        mediaRecorder.start();
    }

    /**
     * Each resource is released only when its field is set, and each field is nulled, so a second
     * call skips what is already released.
     */
    public void stopScreenRecord() {

        if (null != mediaRecorder) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Records microphone audio and surface video into 3GP, with H.264 at 5 * 1024 * 1024 =
     * 5,242,880 bits per second and 30 frames per second, and AMR-NB audio. The calls follow
     * MediaRecorder's state order: sources, then output format, then file, size and encoders, and
     * prepare last. prepare is what makes getSurface usable for the virtual display.
     */
    private MediaRecorder initRecorder(int width, int height, String filePath) throws IOException {
        final MediaRecorder mediaRecorder = new MediaRecorder();

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.prepare();
        return mediaRecorder;
    }

}
