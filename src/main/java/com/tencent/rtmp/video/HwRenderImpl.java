package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.rtmp.TXRtmpApi;

import video.gpu.image.filter.base.GlTextureUtil;

/**
 * Shows hardware-decoded frames: the decoder writes into this renderer's SurfaceTexture, each new
 * frame tells the listener, and draw puts the newest one on screen. Runs on the render thread,
 * whose GL context must be current when it is built.
 */
final class HwRenderImpl implements TextureVideoRender.FrameRenderer {
    private final TXRtmpApi.FrameAvailableListener listener;
    private final float[] transform = new float[16];
    private CameraInputFilter filter;
    private SurfaceTexture surfaceTexture;
    private int oesTexture = -1;
    private boolean clear;
    private boolean frameArrived;
    private String param = "";

    HwRenderImpl(TXRtmpApi.FrameAvailableListener listener) {
        this.listener = listener;
        oesTexture = GlTextureUtil.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            synchronized (this) {
                frameArrived = true;
                clear = false;
            }
            if (this.listener != null) {
                this.listener.onFrameAvailable();
            }
        });
        filter = new CameraInputFilter();
        if (!filter.init()) {
            filter = null;
        }
    }

    @Override
    public boolean isReady() {
        return filter != null && surfaceTexture != null;
    }

    /** The filter configuration string, kept as set; this renderer applies no extra filter. */
    @Override
    public void setParam(String param) {
        this.param = param == null ? "" : param;
    }

    @Override
    public void draw() {
        if (surfaceTexture == null || filter == null) {
            return;
        }
        boolean drawFrame;
        synchronized (this) {
            drawFrame = frameArrived && !clear;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        surfaceTexture.updateTexImage();
        if (drawFrame) {
            surfaceTexture.getTransformMatrix(transform);
            filter.setTransformMatrix(transform);
            filter.onDrawFrame(oesTexture);
        }
    }

    /** With clear, black is shown instead of the last frame until a new one arrives. */
    @Override
    public synchronized void setClear(boolean clear) {
        this.clear = clear;
    }

    @Override
    public void release() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = -1;
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** The decoder's default buffer size follows the video size. */
    @Override
    public void setSize(int width, int height) {
        if (surfaceTexture != null && width > 0 && height > 0) {
            surfaceTexture.setDefaultBufferSize(width, height);
        }
    }
}
