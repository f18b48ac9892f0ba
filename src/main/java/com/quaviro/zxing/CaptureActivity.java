/*
 * Opens the back camera behind a full-screen SurfaceView and decodes preview frames one at a time
 * on a background thread until one yields text. surfaceCreated opens the driver, starts the decode
 * thread and requests the first frame. Each miss requests the next frame, and a hit moves to the
 * UI thread to finish with the result. The camera and thread are released when the surface is
 * destroyed, or when the activity pauses while finishing.
 */
package com.quaviro.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quaviro.camera.CameraManager;

/**
 * Scans a bar or QR code with the back camera. The decoded text comes back with RESULT_OK under
 * "result" and Intents.Scan.RESULT; leaving without a code gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Message code for preview frames; the handler ignores any other what.
     */
    private static final int DECODE = 1;

    private CameraManager cameraManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * A single reader is reused for every frame, and decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        // Only the manager is created here; the camera itself opens once the surface exists, in
        // surfaceCreated.
        cameraManager = new CameraManager(getApplicationContext(), Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening fails, the activity ends with RESULT_CANCELED and a toast before any
            // decode thread starts, so stopCamera later finds no thread to quit.
            cameraManager.openDriver(holder);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != DECODE)
                    return;
                // decode takes width and then height, so the frame message is read with width in
                // arg2 and height in arg1.
                String text = decode((byte[]) msg.obj, msg.arg2, msg.arg1);
                // Only one frame is outstanding at a time. A miss asks for the next frame on this
                // same handler, and a hit ends the loop and finishes on the UI thread.
                if (text != null)
                    runOnUiThread(() -> onScanned(text));
                else
                    cameraManager.requestPreviewFrame(this, DECODE);
            }
        };
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    /** Decodes one NV21 frame; null when it holds no readable code. */
    protected String decode(byte[] data, int width, int height) {
        // The crop covers the whole frame with no horizontal flip, and the source reads the
        // luminance plane at the head of the NV21 data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // reset runs on every path, so reader state from one frame never carries into the
            // next.
            reader.reset();
        }
    }

    protected void onScanned(String text) {
        // The reply keeps the action of the launching intent and puts the same text under three
        // keys.
        Intent data = new Intent(getIntent().getAction());
        data.putExtra("result", text);
        data.putExtra(Intents.Scan.RESULT, text);
        data.putExtra(Intents.Scan.RESULT_DISPLAY, text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void stopCamera() {
        // The null check lets stopCamera run from both surfaceDestroyed and onPause without
        // quitting the thread twice.
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        cameraManager.closeDriver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that is not finishing leaves the camera to surfaceDestroyed; only a finishing
        // pause releases it here.
        if (isFinishing())
            stopCamera();
    }
}
