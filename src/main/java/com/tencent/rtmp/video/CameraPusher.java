/*
 * Captures camera preview frames into an OpenGL external texture, runs each one through a chain of
 * filter passes, and draws the result twice: once through the encoder, into the hardware encoder's
 * input surface when hardware encoding is on, and once onto this view. Callers on any thread post
 * work as Runnables into taskQueue, and onDrawFrame drains that queue on the GL thread before it
 * draws, so camera, filter and encoder state changes only between frames. openCamera builds the
 * whole pipeline and starts preview, while stopCamera and resetPipeline tear it down. Drawing
 * waits until markFrameAvailable sets cameraReady. onDrawFrame also paces frames to frameRate and,
 * when overload checking is on, turns features off one step at a time if the measured rate falls
 * behind.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import video.gpu.image.filter.base.DisplayFilter;
import video.gpu.image.filter.base.EffectFilter;
import video.gpu.image.filter.base.GlTextureUtil;
import video.gpu.image.filter.base.ImageRotation;
import video.gpu.image.filter.base.util.TextureCoords;

public class CameraPusher extends TXGLSurfaceView implements Camera.AutoFocusCallback, GLSurfaceView.Renderer {
    static final String TAG = CameraPusher.class.getSimpleName();
    /**
     * Set by markFrameAvailable and cleared whenever the camera texture is released; onDrawFrame
     * sleeps and returns until it is true, so nothing is drawn before the first camera frame.
     */
    boolean cameraReady = false;
    /**
     * Display rotation in degrees, written by setRotation and read only by openCamera, so a change
     * takes effect at the next open.
     */
    int rotation = 0;
    /**
     * Result of the last swapBuffer call in onDrawFrame, handed back through afterSwapBuffer.
     */
    private int swapResult = EGL10.EGL_SUCCESS;
    /**
     * True from a successful startPreview until stopCamera or clearCameraOpened; onDrawFrame
     * neither drains tasks nor draws while it is false.
     */
    boolean cameraOpened = false;
    /**
     * Set to 1 once preview starts and back to 0 by stopCamera; no other value is assigned here.
     */
    int cameraState = 0;
    /**
     * Working push settings: applyConfig replaces the object, while the level setters and the
     * overload handler write single fields of it in place.
     */
    PushConfig.PushConfigSnapshot config = new PushConfig.PushConfigSnapshot();
    /**
     * Texture drawn to both the encoder and the screen on the latest frame, after the custom
     * process listener had its chance to replace it.
     */
    private int processedTexture = 0;
    Surface encodeInputSurface;
    Camera camera;
    TXGLSurfaceView.EglSurface hwEncodeSurface;
    HwEncoder hwEncoder;
    /**
     * First pass of the chain: reads the external camera texture and crops, rotates and mirrors it
     * to the preview size.
     */
    CameraInputFilter filterChain;
    BeautyFilter beautyFilter;
    EffectFilter fxFilter = null;
    ImageFilter extraFilter;
    boolean greenScreenEnabled;
    boolean greenScreenInvert;
    /**
     * Direct, native-order buffer, as GL calls need, filled once with the full-quad vertices in
     * the constructor.
     */
    private final FloatBuffer vertexBuffer;
    private CachedFilter filterCacheA;
    private CachedFilter filterCacheB;
    private CachedFilter filterCacheC;
    DisplayFilter outputFilter;
    SurfaceTexture cameraTexture;
    Encoder encoder;
    /**
     * Filled by openCamera with texture coordinates for the current display rotation and passed to
     * the output filter when it is sized.
     */
    final FloatBuffer texCoordBuffer;
    PushConfig cameraHelper = new PushConfig();
    /**
     * Guarded by its own monitor; queueRunnable adds from any thread and drainRunnables removes on
     * the GL thread.
     */
    private final Queue<Runnable> taskQueue;
    /**
     * outputWidth and outputHeight are the size of this view's surface; both stay 0 until set, and
     * mapFocusRect returns an empty rect while either is 0.
     */
    int outputWidth = 0;
    int outputHeight = 0;
    /**
     * previewWidth and previewHeight hold the capture size that every filter pass renders at.
     */
    int previewWidth = 0;
    int previewHeight = 0;
    /**
     * Target frames per second and the divisor in the pacing test; it starts at 1 and is replaced
     * by config.fps in openCamera.
     */
    int frameRate = 1;
    /**
     * frameCount and startTime form the pacing window; a startTime of 0 means the window has not
     * started yet.
     */
    long frameCount = 0;
    long startTime = 0;
    float aspectRatio;
    Handler mainHandler;
    /**
     * -1 means no external texture exists; openCamera creates one only in that state and
     * resetPipeline deletes it and sets -1 again.
     */
    int oesTextureId = -1;
    /**
     * Pending-start flag: set when publishing is requested before the surface is bound or when the
     * surface is recreated while publishing; onSurfaceChanged consumes it.
     */
    private boolean cameraOpen = false;

    private TXLivePusher.VideoCustomProcessListener customProcessListener;
    private boolean autoAdjustEnabled = true;
    /**
     * The overload check in onDrawFrame runs only while this is true.
     */
    private boolean overloadCheckEnabled = false;
    /**
     * Toggled by setAutoAdjust; it is the first thing the overload handler turns off.
     */
    private boolean autoAdjusting = true;
    /**
     * Overload means the measured rate is under this fraction of frameRate; with a target of 20
     * fps that is anything below 15.
     */
    private float targetFpsRatio = 0.75f;
    /**
     * Incremented under the view's monitor on each bound applyConfig, each stopPublishing and each
     * pending start, and handed to the delayed tasks built at those points.
     */
    int configVersion = 0;
    private long reserved1 = 0L;
    private long reserved2 = 0L;
    Bitmap filterBitmap = null;
    float sharpness = 0.5f;
    private int reserved3 = 0;
    /**
     * Despite its name, set by applyConfig and cleared by stopPublishing, so it records that
     * publishing was requested; surfaceCreated reads it.
     */
    private boolean surfaceCreated = false;
    private long[] frameTimes = new long[10];
    SurfaceTexture.OnFrameAvailableListener frameListener = new FrameAvailableListener(this);
    /**
     * Reused by each mapFocusRect call, which resets it before building the mapping.
     */
    private Matrix mCoordinateTransform = new Matrix();
    /**
     * Side of the focus square in pixels, 70 dp at the screen density; 0 means not computed yet.
     */
    private int cachedDensityPx = 0;
    /**
     * 4x4 texture transform read from the SurfaceTexture on every frame and handed to the first
     * filter.
     */
    private float[] textureMatrix;
    TXRtmpApi.EncodeListener pushListener = null;
    Context hostContext;
    /**
     * Static, so the final overload message is logged at most once per process, across all
     * instances.
     */
    private static boolean overloadWarned = false;
    boolean firstFrameNotified = false;

    /**
     * Always returns true.
     */
    static boolean markFrameAvailable(CameraPusher view) {
        view.cameraReady = true;
        return true;
    }

    /**
     * Acts only while a camera is open; the camera reference is dropped and the helper released
     * before the GL resources are destroyed, and then the flags are cleared so onDrawFrame idles.
     */
    static void stopCamera(CameraPusher view) {
        if (view.cameraOpened) {
            view.cameraOpened = false;
            view.camera = null;
            view.cameraHelper.release();
            view.resetPipeline();
            view.cameraReady = false;
            view.cameraState = 0;
        }
    }

    /**
     * Runs through the task queue on the GL thread. Any pending autofocus is cancelled first, and
     * if the parameters cannot be read the method returns without changing anything.
     */
    static void focusAt(CameraPusher view, int x, int y, View touchedView, boolean showIndicator) {
        Camera.Parameters parameters;
        try {
            view.camera.cancelAutoFocus();
            parameters = view.camera.getParameters();
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        // The focus square is 70 dp wide and the metering square 1.5 times that; at density 2 that
        // gives 140 px and 210 px.
        Rect focusRect = view.calcFocusRect(x, y, touchedView.getWidth(), touchedView.getHeight(), 1.0f);
        Rect meteringRect = view.calcFocusRect(x, y, touchedView.getWidth(), touchedView.getHeight(), 1.5f);
        // The indicator is posted to the main thread because focusListener is a UI callback; it
        // receives view coordinates, not camera ones.
        if (showIndicator && view.config.focusListener != null) {
            view.mainHandler.post(new FocusIndicatorTask(view, focusRect));
        }
        if (view.config.cameraInfo.focusAreaSupported) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Each area is mapped into camera space and given weight 1000, the largest weight
            // Camera.Area accepts.
            focusAreas.add(new Camera.Area(view.mapFocusRect(touchedView.getWidth(), touchedView.getHeight(), focusRect), 1000));
            parameters.setFocusAreas(focusAreas);
        }
        if (view.config.cameraInfo.meteringAreaSupported) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(view.mapFocusRect(touchedView.getWidth(), touchedView.getHeight(), meteringRect), 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        try {
            // Both calls are wrapped so a device that rejects the areas only logs; onAutoFocus
            // receives the outcome.
            view.camera.setParameters(parameters);
            view.camera.autoFocus(view);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Must run on the GL thread with no pipeline left over: a non-null filterChain makes the open
     * fail. Any exception lands in the catch block, which releases the camera, tears down the
     * pipeline, reports the failure and posts CameraOpenFailedTask.
     */
    static void openCamera(CameraPusher view) {
        try {
            // A false prepare means the helper refuses to open, reported through the generic
            // failure path below.
            if (!view.cameraHelper.prepare(view, view.config)) {
                throw new RuntimeException("Camera is using while trying open");
            }
            // Open failure first reports its own camera event with code -1301 and clears the
            // capture state, then throws, so the catch block also reports.
            if (!view.cameraHelper.open(view)) {
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION",
                        new StringBuilder("step1:")
                        .append("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00")
                        .toString());
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1301, bundle);
                TXRtmpApi.setVideoCaptureState(false);
                throw new RuntimeException("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00");
            }
            // Texture coordinates compensate for the display rotation.
            int displayRotation = (720 - view.rotation) % 360;
            // Example: rotation 90 gives (720 - 90) % 360 = 270, so the ROTATE_270 coordinates are
            // loaded; adding 720 keeps the value non-negative for any rotation up to 720.
            if (displayRotation == 90) {
                ((Buffer) view.texCoordBuffer.put(TextureCoords.getRotatedCoords(ImageRotation.ROTATE_90, false, true))).position(0);
            } else if (displayRotation == 180) {
                ((Buffer) view.texCoordBuffer.put(TextureCoords.getRotatedCoords(ImageRotation.ROTATE_180, false, true))).position(0);
            } else if (displayRotation == 270) {
                ((Buffer) view.texCoordBuffer.put(TextureCoords.getRotatedCoords(ImageRotation.ROTATE_270, false, true))).position(0);
            } else {
                ((Buffer) view.texCoordBuffer.put(TextureCoords.getRotatedCoords(ImageRotation.NORMAL, false, true))).position(0);
            }
            // The camera object is taken only after a successful open; preview sizes come from
            // config.captureWidth and config.captureHeight rather than from the camera.
            view.camera = view.cameraHelper.getCamera(view);
            view.previewWidth = view.config.captureWidth;
            view.previewHeight = view.config.captureHeight;
            // Example: a 1280 by 720 capture gives an aspect ratio of about 1.78.
            view.aspectRatio = (float) view.previewWidth / view.previewHeight;
            // The external texture is created once and survives reopens until resetPipeline
            // deletes it.
            if (view.oesTextureId == -1) {
                view.oesTextureId = GlTextureUtil.createOesTexture();
            }
            view.frameRate = view.config.fps;
            // Pacing restarts so frames counted before this open do not delay the first new frame.
            view.startTime = 0L;
            view.frameCount = 0L;
            // Early hardware encoder setup runs only when both flags are set, and its failure is
            // not fatal: an event with code 1103 is reported and the open continues.
            if (view.config.hwEncode && view.config.preInitHwEncoder) {
                if (view.initHwEncoder()) {
                    // Leaves the encoder's EGL surface current while the filters below are built;
                    // the makeCurrent call before the camera texture switches back to the view
                    // surface when hardware encoding is on.
                    view.hwEncodeSurface.makeCurrent();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION",
                            "BeautySurfaceView\u89c6\u9891\u786c\u7f16\u7801\u5668\u521d\u59cb\u5316\u5931\u8d25");
                    TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail",
                            " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + view.config.hwEncode
                            + " Width:" + view.config.videoWidth + " Height:" + view.config.videoHeight
                            + " videoBitRate:" + view.config.videoBitrate
                            + "kbps videoMinBitRate:" + view.config.minVideoBitrate
                            + "kbps videoMaxBitRate:" + view.config.maxVideoBitrate
                            + "kbps FPS:" + view.config.fps + " GOP:" + view.config.gop);
                    TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
                }
            }
            boolean initialized;
            view.encoder = new Encoder();
            Encoder.Params params = new Encoder.Params();
            params.config = view.config;
            // If the encoder cannot be initialized, no filter is built and the open ends with the
            // initBeforePreview exception.
            if (!view.encoder.init(params)) {
                initialized = false;
            } else {
                boolean mirror;
                // Front-camera images are inverted relative to config.mirror: a front camera with
                // mirror off draws mirrored, a back camera follows the flag as set.
                if (view.config.cameraInfo.frontFacing) {
                    mirror = !view.config.mirror;
                } else {
                    mirror = view.config.mirror;
                }
                boolean ok;
                // An existing filterChain sets ok to false, so no further stage is built and the
                // check below resets the whole pipeline.
                if (view.filterChain != null) {
                    ok = false;
                } else {
                    view.filterChain = new CameraInputFilter();
                    ok = view.filterChain.init();
                    // For sensors mounted at 90 or 270 degrees the clip box is transposed; a 1280
                    // by 720 preview at orientation 90 clips at 720 by 1280, a ratio of 0.5625.
                    int clipWidth = view.config.cameraInfo.orientation != 90 && view.config.cameraInfo.orientation != 270
                            ? view.previewWidth : view.previewHeight;
                    int clipHeight = view.config.cameraInfo.orientation != 90 && view.config.cameraInfo.orientation != 270
                            ? view.previewHeight : view.previewWidth;
                    view.filterChain.onOutputSizeChanged(view.previewWidth, view.previewHeight);
                    view.filterChain.scaleClipAndRotate(view.config.cameraInfo.width, view.config.cameraInfo.height,
                            view.config.cameraInfo.orientation, null, (float) clipWidth / clipHeight, mirror, false);
                }
                if (ok && view.beautyFilter == null) {
                    view.beautyFilter = new BeautyFilter();
                    ok = view.beautyFilter.init(view.previewWidth, view.previewHeight, view, view.config);
                    // The 0 to 9 beauty level is scaled by 0.78, so level 9 becomes 7.02.
                    view.beautyFilter.setBeautyLevel(view.config.beautyLevel * 0.78f);
                    view.beautyFilter.setBrightnessLevel(view.config.brightnessLevel);
                    // A green-screen file turns on greenScreenEnabled, which by itself keeps the
                    // beauty pass running in onDrawFrame even at beauty and brightness 0.
                    if (view.config.greenScreenFile != null) {
                        view.greenScreenEnabled = true;
                        view.beautyFilter.setGreenScreenFile(view.config.greenScreenFile, view.greenScreenInvert);
                    }
                    // Previews wider than 400 px use sharpening ratio 0.2, smaller ones 0.3.
                    if (view.previewWidth > 400) {
                        view.beautyFilter.setUSMRatio(0.2f);
                    } else {
                        view.beautyFilter.setUSMRatio(0.3f);
                    }
                }
                if (ok && view.fxFilter == null) {
                    view.fxFilter = new EffectFilter();
                    ok = view.fxFilter.init();
                    // The effect pass renders into its own framebuffer at preview size, with its
                    // level fixed at 0.25 on creation.
                    view.fxFilter.setHasFrameBuffer(true);
                    view.fxFilter.onInputSizeChanged(view.previewWidth, view.previewHeight);
                    view.fxFilter.onOutputSizeChanged(view.previewWidth, view.previewHeight);
                    view.fxFilter.setLevel(0.25f);
                }
                // Re-queues the stored bitmap and sharpness so they reach the new filters; the
                // queued tasks run at the first drain in onDrawFrame. A non-null bitmap also
                // repeats the usage report in setFilterImage.
                view.setFilterImage(view.filterBitmap);
                view.setSharpness(view.sharpness);
                if (view.config.hwEncode) {
                    view.makeCurrent();
                }
                // The SurfaceTexture wraps the external texture and receives camera frames; its
                // listener is what later lets drawing begin.
                if (ok && view.cameraTexture == null) {
                    view.cameraTexture = new SurfaceTexture(view.oesTextureId);
                    view.cameraTexture.setOnFrameAvailableListener(view.frameListener);
                }
                if (ok && view.outputFilter == null) {
                    view.outputFilter = new DisplayFilter();
                    ok = view.outputFilter.init();
                    // While the view's size is still unknown, the output filter is created but not
                    // sized.
                    if (view.outputWidth != 0) {
                        view.outputFilter.onOutputSizeChanged(view.outputWidth, view.outputHeight);
                        // At rotation 90 or 270 the preview's width and height are passed swapped
                        // so the screen image keeps its proportions.
                        if (view.rotation != 0 && view.rotation != 180) {
                            view.outputFilter.adjustOutputWHRatio(view.previewHeight, view.previewWidth, view.outputWidth,
                                    view.outputHeight, view.texCoordBuffer, true, mirror, false);
                        } else {
                            view.outputFilter.adjustOutputWHRatio(view.previewWidth, view.previewHeight, view.outputWidth,
                                    view.outputHeight, view.texCoordBuffer, false, mirror, false);
                        }
                    }
                }
                // Any GL error still pending after setup fails the open; 0 is GL_NO_ERROR.
                if (ok && GLES20.glGetError() == 0) {
                    initialized = true;
                } else {
                    view.resetPipeline();
                    initialized = false;
                }
            }
            if (!initialized) {
                throw new Exception("initBeforePreview failed");
            }
            // Checked only after the pipeline is built, so this failure also goes through the
            // catch block, which releases what was built.
            if (view.cameraOpened) {
                throw new RuntimeException("Exception\uff1atry start camera while camera is already using");
            }
            if (view.cameraTexture == null) {
                throw new NullPointerException();
            }
            // Preview is started only after every stage exists, so frames never arrive before
            // there is a texture and chain to receive them.
            view.camera.setPreviewTexture(view.cameraTexture);
            view.camera.startPreview();
            view.cameraOpened = true;
            view.cameraState = 1;
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "step1:\u6253\u5f00\u6444\u50cf\u5934\u6210\u529f");
            // Success is reported with event code 1003 and the capture state set to true before
            // the main-thread callback is posted.
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1003, bundle);
            TXRtmpApi.setVideoCaptureState(true);
            view.mainHandler.post(new CameraOpenedTask(view));
            // The metering setup goes through taskQueue, so it runs at the next drain on the GL
            // thread, after preview has started.
            if (view.config.cameraInfo.meteringAreaSupported) {
                view.queueRunnable(new MeteringAreaTask(view));
            }
            Log.d(TAG, "openCamera done");
        } catch (Exception exception) {
            exception.printStackTrace();
            view.camera = null;
            view.cameraHelper.release();
            view.resetPipeline();
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION",
                    new StringBuilder("BeautySurfaceView")
                    .append(view.config.hwEncode ? "\u89c6\u9891\u786c\u7f16\u7801\u5668" : "\u89c6\u9891\u8f6f\u7f16\u7801\u5668")
                    .append("\u521d\u59cb\u5316\u5931\u8d25").toString());
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail",
                    " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + view.config.hwEncode
                    + " Width:" + view.config.videoWidth + " Height:" + view.config.videoHeight
                    + " videoBitRate:" + view.config.videoBitrate
                    + "kbps videoMinBitRate:" + view.config.minVideoBitrate
                    + "kbps videoMaxBitRate:" + view.config.maxVideoBitrate
                    + "kbps FPS:" + view.config.fps + " GOP:" + view.config.gop);
            if (view.config.hwEncode) {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
            } else {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1105, bundle);
            }
            view.mainHandler.post(new CameraOpenFailedTask(view));
        }
    }

    /**
     * Order matters: the encoder stops before its input Surface is released, and the EGL surface
     * is made current before it is released; the view surface is made current again only if one
     * exists.
     */
    static void releaseHwEncoder(CameraPusher view) {
        HwEncoder encoder = view.hwEncoder;
        if (encoder != null) {
            encoder.stopEncoding();
            view.hwEncoder = null;
        }
        Surface surface = view.encodeInputSurface;
        if (surface != null) {
            surface.release();
            view.encodeInputSurface = null;
        }
        TXGLSurfaceView.EglSurface eglSurface = view.hwEncodeSurface;
        if (eglSurface != null) {
            eglSurface.makeCurrent();
            view.hwEncodeSurface.release();
            view.hwEncodeSurface = null;
            if (view.mHasDefaultSurface) {
                view.makeCurrent();
            }
        }
    }

    /**
     * Always returns false.
     */
    static boolean clearCameraOpened(CameraPusher view) {
        view.cameraOpened = false;
        return false;
    }

    /**
     * Always returns 0.
     */
    static long resetStartTime(CameraPusher view) {
        view.startTime = 0L;
        return 0L;
    }

    /**
     * Always returns 0.
     */
    static long resetFrameCount(CameraPusher view) {
        view.frameCount = 0L;
        return 0L;
    }

    /**
     * Restarts frame pacing before a (re)start, so frames counted under the old settings do not
     * delay the first new one.
     */
    static void flushFrames(CameraPusher view) {
        view.startTime = 0L;
        view.frameCount = 0L;
    }

    /**
     * Releases the hardware encoder built for the previous settings; the caller builds a new one
     * for the new settings.
     */
    static void prepareConfig(CameraPusher view) {
        releaseHwEncoder(view);
    }

    /**
     * Makes frameRate the configured rate, sets it as the camera's preview rate where supported,
     * and restarts frame pacing.
     */
    static void applyFrameRate(CameraPusher view) {
        // frameRate is written back into config.fps so a later openCamera keeps the same rate.
        view.config.fps = view.frameRate;
        flushFrames(view);
        if (view.camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = view.camera.getParameters();
            List<Integer> rates = parameters.getSupportedPreviewFrameRates();
            // The camera rate changes only when the device lists the value; if 20 is not listed
            // the camera keeps its rate, but pacing still limits drawing to 20 frames per second.
            if (rates != null && rates.contains(view.frameRate)) {
                parameters.setPreviewFrameRate(view.frameRate);
                view.camera.setParameters(parameters);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the hardware encoder again so it encodes at the new frame rate; software encoding
     * follows frameRate by itself.
     */
    static void restartEncoder(CameraPusher view) {
        if (!view.config.hwEncode) {
            return;
        }
        releaseHwEncoder(view);
        try {
            // initHwEncoder throws only below API 18; that case resets the whole pipeline, while a
            // false result leaves the fields as initHwEncoder left them.
            view.initHwEncoder();
        } catch (Exception exception) {
            view.resetPipeline();
            exception.printStackTrace();
        }
    }

    /**
     * Called once the first frame after opening has been reported, so it is reported only once.
     */
    static void onCameraOpened(CameraPusher view) {
        view.firstFrameNotified = true;
    }

    /**
     * Closes the open camera and opens it again with the current settings, on the GL thread.
     */
    final void handleCameraTask() {
        // stopCamera already resets the pipeline when a camera is open; the second reset also
        // covers a half-built pipeline with no open camera, which would otherwise make openCamera
        // fail on the existing filterChain.
        stopCamera(this);
        this.resetPipeline();
        this.cameraHelper.reset();
        openCamera(this);
    }

    /**
     * Requests an OpenGL ES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil;
     * continuous rendering calls onDrawFrame back to back, and the method does its own pacing.
     */
    public CameraPusher(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.setRenderer(this);
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
        this.hostContext = context;
        // Main-thread handler for the callbacks posted from the GL thread.
        this.mainHandler = new Handler(this.hostContext.getMainLooper());
        this.taskQueue = new LinkedList<Runnable>();
        // Each float takes 4 bytes, hence the length shifted left by 2.
        this.vertexBuffer = ByteBuffer.allocateDirect(TextureCoords.VERTICES.length << 2)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(TextureCoords.VERTICES)).position(0);
        this.texCoordBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length << 2)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer.put(TextureCoords.getRotatedCoords(ImageRotation.NORMAL, false, true))).position(0);
        this.textureMatrix = new float[16];
    }

    protected final Context getHostContext() {
        return this.hostContext;
    }

    /**
     * Runs under the view's monitor, the same one surfaceCreated and onSurfaceChanged use. With a
     * bound surface the start is queued to the GL thread through GLSurfaceView's own event queue;
     * otherwise it is marked pending for onSurfaceChanged.
     */
    public final void applyConfig(PushConfig.PushConfigSnapshot pushConfigSnapshot) {
        synchronized (this) {
            this.surfaceCreated = true;
            this.config = pushConfigSnapshot.copy();
            // A WeakReference does not keep the Context from being garbage collected.
            this.config.contextRef = new WeakReference<Context>(this.hostContext);
            if (this.isSurfaceBind()) {
                this.configVersion++;
                this.queueEvent(new DelayedRenderTask(this, this.configVersion));
            } else {
                this.cameraOpen = true;
            }
            return;
        }
    }

    /**
     * Goes through taskQueue, so it runs on the GL thread only while a camera is open; the same
     * holds for every queueRunnable caller.
     */
    public final void releaseCamera() {
        this.queueRunnable(new RestartStreamTask(this));
    }

    public final void reopenCamera() {
        this.queueRunnable(new GuardedRunnable(this));
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        synchronized (this) {
            if (this.surfaceCreated) {
                this.cameraOpen = true;
            } else {
                this.cameraOpen = false;
            }
        }
        super.surfaceCreated(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Uses GLSurfaceView's event queue rather than taskQueue, which is drained only while the
        // camera is open.
        this.queueEvent(new SurfaceDestroyTask(this));
        super.surfaceDestroyed(surfaceHolder);
    }

    /**
     * Reads the camera from the calling thread; false when no camera is open or the device reports
     * no zoom range.
     */
    public final boolean isZoomSupported() {
        boolean supported = false;
        Camera camera = this.camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            supported = parameters.getMaxZoom() > 0 && parameters.isZoomSupported();
        }
        return supported;
    }

    public final int getMaxZoom() {
        Camera camera = this.camera;
        if (camera != null) {
            return camera.getParameters().getMaxZoom();
        }
        return 0;
    }

    /**
     * Accepts 0 through getMaxZoom inclusive; with a maximum of 30, a value of 31 is logged and
     * rejected, and the result is true only after setParameters succeeds.
     */
    public final boolean setZoom(int zoom) {
        boolean applied = false;
        Camera camera = this.camera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            boolean zoomSupported = parameters.getMaxZoom() > 0 && parameters.isZoomSupported();
            if (zoomSupported) {
                if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
                    try {
                        parameters.setZoom(zoom);
                        this.camera.setParameters(parameters);
                        applied = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    TXLog.e(TAG, "invalid zoom value : " + zoom + ", while max zoom is " + parameters.getMaxZoom());
                }
            } else {
                TXLog.e(TAG, "camera not support zoom!");
            }
        }
        return applied;
    }

    public final void setExposureCompensation(float value) {
        if (this.camera != null) {
            // The input is clamped to -1..1 and scaled by the device maximum; with a maximum of
            // 12, 0.5 gives 6, and 0.3 gives 3.6, truncated to 3 by the cast.
            if (value > 1.0f) {
                value = 1.0f;
            }
            if (value < -1.0f) {
                value = -1.0f;
            }
            Camera.Parameters parameters = this.camera.getParameters();
            int minCompensation = parameters.getMinExposureCompensation();
            int maxCompensation = parameters.getMaxExposureCompensation();
            // A device reporting 0 for either bound is treated as unsupported; setParameters is
            // still called with unchanged parameters.
            if (minCompensation != 0 && maxCompensation != 0) {
                float max = maxCompensation;
                float compensation = value * max;
                if (compensation <= max && compensation >= (float) minCompensation) {
                    TXLog.d(TAG, "camera setExposureCompensation: " + compensation);
                    parameters.setExposureCompensation((int) compensation);
                }
            } else {
                TXLog.e(TAG, "camera not support setExposureCompensation!");
            }
            try {
                this.camera.setParameters(parameters);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Clears the publishing request and bumps the version under the view's monitor, then queues
     * the stop on the GL event queue.
     */
    public final void stopPublishing() {
        synchronized (this) {
            this.surfaceCreated = false;
            ++this.configVersion;
        }
        this.queueEvent(new StopPublishTask(this));
    }

    /**
     * Stores the level clamped to 0..9 at once, so the next frame's decision to run the beauty
     * pass sees it before the queued task runs.
     */
    public final void setBeautyLevel(int level) {
        if (level < 0) {
            this.config.beautyLevel = 0;
        } else if (level > 9) {
            this.config.beautyLevel = 9;
        } else {
            this.config.beautyLevel = level;
        }
        this.queueRunnable(new BeautyLevelTask(this, level));
    }

    /**
     * Clamped to 0..9 like the beauty level; a non-zero value alone also keeps the beauty pass
     * running.
     */
    public final void setBrightnessLevel(int level) {
        if (level < 0) {
            this.config.brightnessLevel = 0;
        } else if (level > 9) {
            this.config.brightnessLevel = 9;
        } else {
            this.config.brightnessLevel = level;
        }
        this.queueRunnable(new BrightnessLevelTask(this, level));
    }

    public final void setFilterOption(int option) {
        this.queueRunnable(new FilterOptionTask(this, option));
    }

    public final void setWatermark(int width, int height, int option) {
        this.queueRunnable(new ConfigUpdateTask(this, width, height, option));
    }

    public final void updateConfig(PushConfig.PushConfigSnapshot pushConfigSnapshot) {
        this.queueRunnable(new PushConfigApplyTask(this, pushConfigSnapshot));
    }

    /**
     * The second argument is handed over first, the same order onSurfaceChanged uses when it
     * passes height before width.
     */
    public final void setViewSize(int n2, int n3) {
        this.queueRunnable(new SizeUpdateTask(this, n3, n2));
    }

    /**
     * The flag changes at once on the caller's thread, while the matching filter change waits in
     * the queue.
     */
    private void setAutoAdjust(boolean enable) {
        this.autoAdjusting = enable;
        this.queueRunnable(new AutoAdjustTask(this, enable));
    }

    /**
     * Takes effect at the next openCamera.
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void switchCamera() {
        this.queueRunnable(new CameraSwitchTask(this));
    }

    /**
     * Synchronized on taskQueue; returns false while no camera is open and otherwise returns the
     * helper's result.
     */
    public final boolean startCapture(boolean front) {
        synchronized (this.taskQueue) {
            if (!this.cameraOpened) {
                return false;
            }
            return this.cameraHelper.switchCamera(this, front);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // Clears to transparent black; depth testing is off because every pass draws a flat quad.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The new size reaches the fields only when the queued task runs; onDrawFrame sets the
        // screen viewport again before drawing, so the viewport set below is not final.
        this.queueRunnable(new OutputSizeTask(this, height, width));
        synchronized (this) {
            if (this.cameraOpen) {
                // A pending start with an unbound surface cannot proceed and throws; otherwise the
                // flag is consumed and the restart is queued with a fresh version.
                if (this.isSurfaceBind()) {
                    this.cameraOpen = false;
                    ++this.configVersion;
                    this.queueEvent(new DelayedRestartTask(this, this.configVersion));
                } else {
                    throw new RuntimeException("Fatal Error While Start Publishing!");
                }
            }
        }
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
    }

    /**
     * Sleeps 5 ms so the continuous render loop does not spin while there is nothing to draw.
     */
    private static void sleepBriefly() {
        try {
            Thread.sleep(5L);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void noOpDrawHook() {}

    public static void noOpFrameHook() {}

    @Override
    public void onDrawFrame(GL10 gl) {
        int currentTexture;
        // Returning here also skips draining, so tasks queued while the camera is closed wait
        // until it is open.
        if (!this.cameraOpened) {
            CameraPusher.sleepBriefly();
            return;
        }
        // Each call runs one task; the loop ends when the queue is empty, so tasks queued by a
        // running task still run in this frame.
        while (CameraPusher.drainRunnables(this.taskQueue)) {
        }
        if (!this.cameraReady) {
            CameraPusher.sleepBriefly();
            return;
        }
        long now = System.currentTimeMillis();
        long frameStart = this.startTime;
        // Frame n may be drawn once 1000 * n / frameRate ms have passed since startTime; at 15 fps
        // the fourth frame, with frameCount 3, needs 200 ms, so at 150 ms the frame is skipped.
        // With startTime 0 the test always passes and the window starts now.
        if (now - frameStart < 1000L * this.frameCount / (long) this.frameRate) {
            CameraPusher.sleepBriefly();
            return;
        }
        if (frameStart == 0L) {
            this.startTime = now;
        }
        ++this.frameCount;
        if (now - this.startTime > 2000L) {
            // Every two seconds compare the drawn frame rate with the target and shed load if it lags behind.
            if (this.overloadCheckEnabled) {
                long checkTime = System.currentTimeMillis();
                // Example: a 30 fps target gives a threshold of 22, the truncated 22.5; 40 frames
                // in 2100 ms measure 19, which counts as overload.
                if ((int) (this.frameCount * 1000L / (checkTime - this.startTime)) < (int) (this.targetFpsRatio * this.frameRate)) {
                    boolean gpuOverloaded = false;
                    // Small videos, with a shorter side under 400, first turn auto adjust off; if
                    // it is already off and resolution adjustment is allowed, they queue
                    // OverloadAdjustTask and turn auto adjust back on.
                    int shorterSide = this.config.videoWidth < this.config.videoHeight ? this.config.videoWidth : this.config.videoHeight;
                    if (shorterSide < 400) {
                        if (this.autoAdjusting) {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            this.setAutoAdjust(false);
                            gpuOverloaded = true;
                        } else if (this.config.autoAdjustResolution) {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            this.queueRunnable(new OverloadAdjustTask(this));
                            this.setAutoAdjust(true);
                            gpuOverloaded = true;
                        }
                    }
                    // Otherwise one feature is shed per check in a fixed order: auto adjust, then
                    // beauty, then brightness; after that only the once-per-process log remains.
                    if (!gpuOverloaded) {
                        if (this.autoAdjusting) {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            this.setAutoAdjust(false);
                        } else if (this.config.beautyLevel != 0) {
                            TXLog.w(TAG, "GPU overload! Closing face beauty.");
                            this.config.beautyLevel = 0;
                        } else if (this.config.brightnessLevel != 0) {
                            TXLog.w(TAG, "GPU overload! Closing all functions.");
                            this.config.brightnessLevel = 0;
                        } else if (!overloadWarned) {
                            overloadWarned = true;
                            TXLog.e(TAG, "CPU/GPU overload with none beauty function. Phone Details:" + Build.MANUFACTURER + "|" + Build.MODEL + "|API " + Build.VERSION.SDK_INT);
                        }
                    }
                }
            }
            // The window restarts after every two-second check, whether or not the check ran.
            this.frameCount = 0L;
            this.startTime = 0L;
        }
        SurfaceTexture surfaceTexture = this.cameraTexture;
        if (surfaceTexture != null) {
            // Latches the newest camera frame into the external texture; the matrix it reports has
            // to be applied when sampling that texture.
            surfaceTexture.updateTexImage();
            this.cameraTexture.getTransformMatrix(this.textureMatrix);
            this.filterChain.setTransformMatrix(this.textureMatrix);
        }
        // With hardware encoding, the passes below render while the encoder's surface is current,
        // and the view surface is restored before drawing to the screen.
        if (this.config.hwEncode) {
            TXGLSurfaceView.EglSurface eglSurface = this.hwEncodeSurface;
            if (eglSurface != null) {
                eglSurface.makeCurrent();
            }
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Filter passes render at preview size, whatever the sizes of the view or the video.
        GLES20.glViewport(0, 0, this.previewWidth, this.previewHeight);
        int textureId = this.oesTextureId;
        this.filterChain.setTransformMatrix(this.textureMatrix);
        currentTexture = this.filterChain.onDrawToTexture(textureId);
        // The beauty pass is skipped when beauty, brightness and green screen are all off.
        if (this.config.beautyLevel != 0 || this.config.brightnessLevel != 0 || this.greenScreenEnabled) {
            if (this.beautyFilter != null) {
                currentTexture = this.beautyFilter.onDrawToTexture(currentTexture);
            }
        }
        if (this.fxFilter != null) {
            currentTexture = this.fxFilter.onDrawToTexture(currentTexture);
        }
        if (this.extraFilter != null) {
            currentTexture = this.extraFilter.onDrawToTexture(currentTexture);
        }
        // The listener may return a different texture, which then goes to both the encoder and the
        // screen; it receives the preview size.
        if (this.customProcessListener != null) {
            this.processedTexture = this.customProcessListener.onTextureCustomProcess(currentTexture, this.previewWidth, this.previewHeight);
        } else {
            this.processedTexture = currentTexture;
        }
        // The encoder draws at the configured video size.
        GLES20.glViewport(0, 0, this.config.videoWidth, this.config.videoHeight);
        this.encoder.drawTexture(this.processedTexture);
        if (this.config.hwEncode && this.hwEncodeSurface != null) {
            // The presentation time is recorded just before the swap that hands the frame to the
            // encoder.
            if (this.hwEncoder != null) {
                this.hwEncoder.addTimestamp(System.nanoTime());
            }
            this.hwEncodeSurface.swapBuffers();
        }
        if (this.config.hwEncode && this.hwEncodeSurface != null) {
            this.makeCurrent();
        }
        // The screen draw uses the view size and the same processed texture; the swap result is
        // kept for afterSwapBuffer.
        GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
        this.outputFilter.onDrawFrame(this.processedTexture);
        this.swapResult = this.swapBuffer();
    }

    public final void setCustomProcessListener(TXLivePusher.VideoCustomProcessListener videoCustomProcessListener) {
        this.customProcessListener = videoCustomProcessListener;
    }

    public final void setBeautyMode(int mode) {
        this.queueRunnable(new BeautyModeTask(this, mode));
    }

    @Override
    protected int afterSwapBuffer() {
        return this.swapResult;
    }

    /**
     * Tears down every GL and encoder resource and is safe to call with any subset built, since
     * each step checks for null. On an exception the remaining references are simply dropped so
     * openCamera can rebuild, and the failure is reported.
     */
    final void resetPipeline() {
        try {
            // afterSwapBuffer returns EGL_SUCCESS until a real swap result is stored.
            this.swapResult = EGL10.EGL_SUCCESS;
            this.greenScreenEnabled = false;
            if (this.oesTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{this.oesTextureId}, 0);
                this.oesTextureId = -1;
            }
            if (this.hwEncoder != null) {
                this.hwEncoder.stopEncoding();
                this.hwEncoder = null;
            }
            if (this.encoder != null) {
                this.encoder.release();
                this.encoder = null;
            }
            if (this.filterChain != null) {
                this.filterChain.destroy();
                this.filterChain = null;
            }
            if (this.beautyFilter != null) {
                this.beautyFilter.destroy();
                this.beautyFilter = null;
            }
            if (this.fxFilter != null) {
                this.fxFilter.destroy();
                this.fxFilter = null;
            }
            if (this.extraFilter != null) {
                this.extraFilter.destroy();
                this.extraFilter = null;
            }
            // The three cache fields are only cleared here, not destroyed.
            if (this.filterCacheA != null) {
                this.filterCacheA = null;
            }
            if (this.filterCacheC != null) {
                this.filterCacheC = null;
            }
            if (this.filterCacheB != null) {
                this.filterCacheB = null;
            }
            if (this.encodeInputSurface != null) {
                this.encodeInputSurface.release();
                this.encodeInputSurface = null;
            }
            // The encoder's EGL surface must be current when it is released; the view surface is
            // restored afterwards if it exists.
            if (this.hwEncodeSurface != null) {
                this.hwEncodeSurface.makeCurrent();
                this.hwEncodeSurface.release();
                this.hwEncodeSurface = null;
                if (this.mHasDefaultSurface) {
                    this.makeCurrent();
                }
            }
            if (this.outputFilter != null) {
                this.outputFilter.destroy();
                this.outputFilter = null;
            }
            if (this.cameraTexture != null) {
                this.cameraTexture.setOnFrameAvailableListener(null);
                this.cameraTexture.release();
                this.cameraTexture = null;
                // cameraReady falls with the texture, so after a reopen drawing waits for the new
                // camera's first frame.
                this.cameraReady = false;
            }
            // Tells the custom listener its textures are gone so it can drop its own GL objects.
            if (this.customProcessListener != null) {
                this.customProcessListener.onTextureDestoryed();
            }
            return;
        } catch (Exception exception) {
            this.hwEncoder = null;
            this.hwEncodeSurface = null;
            this.encoder = null;
            this.filterChain = null;
            this.beautyFilter = null;
            this.fxFilter = null;
            this.extraFilter = null;
            this.encodeInputSurface = null;
            this.outputFilter = null;
            this.cameraTexture = null;
            this.cameraReady = false;
            this.oesTextureId = -1;
            if (this.mHasDefaultSurface) {
                this.makeCurrent();
            }
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Destroy Fail", " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + this.config.hwEncode + " Width:" + this.config.videoWidth + " Height:" + this.config.videoHeight + " videoBitRate:" + this.config.videoBitrate + "kbps" + " videoMinBitRate:" + this.config.minVideoBitrate + "kbps" + " videoMaxBitRate:" + this.config.maxVideoBitrate + "kbps" + " FPS:" + this.config.fps + " GOP:" + this.config.gop);
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Throws below API 18. Returns false when the input Surface is null, clearing the EGL surface
     * field while hwEncoder stays set, or when the window surface fails, releasing all three.
     */
    final boolean initHwEncoder() throws Exception {
        boolean initialized;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new RuntimeException("API levl is too low (HWEncode need 18, Current " + Build.VERSION.SDK_INT + ")");
        }
        this.hwEncoder = new HwEncoder();
        try {
            // The encoder's EGL surface uses the view's EGL helper, so both draw within the same
            // EGL setup.
            this.hwEncodeSurface = new TXGLSurfaceView.EglSurface(new WeakReference<TXGLSurfaceView>(this));
            this.hwEncodeSurface.setEglHelper(this.getEGLHelper());
            // The encoder returns the Surface it reads frames from; a window surface is then
            // created on it.
            this.encodeInputSurface = this.hwEncoder.startEncodingWithListener(this.config, this.pushListener);
            if (this.encodeInputSurface == null) {
                this.hwEncodeSurface = null;
                return false;
            }
            TXLog.w(TAG, "record:init video hw encoder listener:" + this.pushListener);
            if (!this.hwEncodeSurface.createWindowSurface(this.encodeInputSurface)) {
                this.hwEncoder.stopEncoding();
                this.hwEncoder = null;
                this.encodeInputSurface.release();
                this.encodeInputSurface = null;
                this.hwEncodeSurface = null;
                return false;
            }
            // Any EGL error left after creating the window surface goes to the catch block, which
            // releases all three objects.
            int eglError = this.hwEncodeSurface.egl.eglGetError();
            if (eglError != EGL10.EGL_SUCCESS) {
                throw new RuntimeException(": EGL error: 0x" + Integer.toHexString(eglError));
            }
            initialized = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            releaseHwEncoder(this);
            initialized = false;
        }
        return initialized;
    }

    public final void setMirror(boolean mirror) {
        this.queueRunnable(new MirrorTask(this, mirror));
    }

    /**
     * The task runs outside the lock, so it may queue further tasks without blocking; false means
     * the queue was empty.
     */
    private static boolean drainRunnables(Queue<Runnable> queue) {
        Runnable runnable;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return false;
            }
            runnable = queue.poll();
        }
        if (runnable == null) {
            return false;
        }
        runnable.run();
        return true;
    }

    /**
     * Tasks queued here run in order on the GL thread, at the start of the next frame drawn while
     * the camera is open.
     */
    protected final void queueRunnable(Runnable runnable) {
        synchronized (this.taskQueue) {
            this.taskQueue.add(runnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Coordinates are in view pixels; the focus task converts them later on the GL thread.
        int action = motionEvent.getActionMasked();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        this.queueRunnable(new FocusTapTask(this, action, x, y));
        // Returning false from ACTION_DOWN means Android generally does not deliver the rest of
        // that gesture to this view.
        return false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A failed focus is only logged; nothing retries it.
        if (!success) {
            Log.e(TAG, "Camera Focus Failed");
        }
    }

    // Maps a rectangle in view coordinates to the camera's -1000..1000 area space.
    private Rect mapFocusRect(int viewWidth, int viewHeight, Rect rect) {
        // Returns an empty rect until the view size is known.
        if (this.outputHeight == 0 || this.outputWidth == 0) {
            return new Rect(0, 0, 0, 0);
        }
        // The larger of the two scale factors is kept, so the output covers the view; output 720
        // by 1280 in a 1080 by 1920 view gives 1.5 both ways and a scaled size of 1080 by 1920.
        float f2 = (float) viewWidth / (float) this.outputWidth;
        float f3 = (float) viewHeight / (float) this.outputHeight;
        if ((float) this.outputHeight * f2 <= (float) viewHeight) {
            f2 = f3;
        }
        f3 = (float) this.outputWidth * f2;
        f2 *= (float) this.outputHeight;
        this.mCoordinateTransform.reset();
        // Builds the camera-to-view mapping: mirror for front cameras, rotate by sensor
        // orientation, scale the 2000-unit camera span to the scaled size, move its centre to the
        // middle; inverting it maps view points into camera space.
        this.mCoordinateTransform.setScale(this.config.cameraInfo.frontFacing ? -1.0f : 1.0f, 1.0f);
        this.mCoordinateTransform.postRotate(this.config.cameraInfo.orientation);
        this.mCoordinateTransform.postScale(f3 / 2000.0f, f2 / 2000.0f);
        this.mCoordinateTransform.postTranslate(f3 / 2.0f, f2 / 2.0f);
        this.mCoordinateTransform.invert(this.mCoordinateTransform);
        // Shifts the rect by half the cropped margin; in the example above the margin is 0, so a
        // square centred on (540, 960) maps to a square centred on (0, 0).
        float left = (f3 - (float) viewWidth) / 2.0f + (float) rect.left;
        float top = (f2 - (float) viewHeight) / 2.0f + (float) rect.top;
        // The height is taken from the width, so the mapped area stays square as calcFocusRect
        // builds it.
        RectF rectF = new RectF(left, top, left + (float) (rect.right - rect.left), top + (float) (rect.right - rect.left));
        this.mCoordinateTransform.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Builds a square centred on the tap and kept inside the view; with a 140 px side, a tap at x
     * = 10 gives left = 0 rather than -60.
     */
    final Rect calcFocusRect(int x, int y, int viewWidth, int viewHeight, float scale) {
        if (this.cachedDensityPx == 0) {
            float density = this.getResources().getDisplayMetrics().density;
            // The 70 dp side is converted to pixels and rounded once, then cached.
            this.cachedDensityPx = (int) (70.0f * density + 0.5f);
        }
        Float scaledSide = Float.valueOf((float) this.cachedDensityPx * scale);
        int side = scaledSide.intValue();
        int half = side / 2;
        int left = CameraPusher.clampInt(x - half, viewWidth - side);
        int top = CameraPusher.clampInt(y - half, viewHeight - side);
        return new Rect(left, top, side + left, side + top);
    }

    /**
     * Clamps n2 into 0..n3, testing the upper bound first; if n3 is negative because the square is
     * wider than the view, n3 itself is returned.
     */
    private static int clampInt(int n2, int n3) {
        if (n2 > n3) {
            return n3;
        }
        n3 = n2;
        if (n2 < 0) {
            n3 = 0;
        }
        return n3;
    }

    public final void setFilterImage(Bitmap bitmap) {
        if (bitmap != null) {
            String sdkVersion;
            int[] versionParts = TXRtmpApi.getSDKVersion();
            // Formats four version parts as dotted numbers, or an empty string when fewer than
            // four are available.
            sdkVersion = versionParts == null || versionParts.length < 4 ? "" : String.format("%d.%d.%d.%d", versionParts[0], versionParts[1], versionParts[2], versionParts[3]);
            TXDRApi.txReportDAU(this.hostContext, TXDRDef.DR_DAU_EVENT_ID_FILTER, 0, "", TXDRDef.DR_SDK_ID_RTMPSDK, sdkVersion);
        }
        // Kept so openCamera can apply the bitmap to newly built filters.
        this.filterBitmap = bitmap;
        this.queueRunnable(new FilterImageTask(this, bitmap));
    }

    public static void noOpFilterHook() {}

    public static void noOpLevelHook() {}

    public final void setSharpness(float sharpness) {
        // Kept so openCamera can apply it to newly built filters.
        this.sharpness = sharpness;
        this.queueRunnable(new SharpnessTask(this, sharpness));
    }

    public final void setPushListener(TXRtmpApi.EncodeListener listener) {
        this.queueRunnable(new PushListenerTask(this, listener));
    }

    public final void clearFilterBitmap() {
        this.queueRunnable(new ClearFilterTask(this));
    }

    public final boolean isEncodeReady() {
        // Uses the view's monitor, the same one applyConfig holds while it replaces config.
        synchronized (this) {
            if (this.config == null) {
                return false;
            }
            return this.config.encodeReady;
        }
    }

}
