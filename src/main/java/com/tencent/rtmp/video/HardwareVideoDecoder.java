package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;

import video.gpu.image.filter.base.GlTextureUtil;

/**
 * Input mode 1: frames a hardware decoder writes into a SurfaceTexture. init makes the external
 * texture and the SurfaceTexture (getSurfaceTexture, for the decoder's output Surface); draw
 * latches the newest frame and draws it with the SurfaceTexture's transform. The texture id
 * draw gets is ignored in favour of its own.
 */
final class HardwareVideoDecoder implements VideoCodec {
    private CameraInputFilter filter;
    private SurfaceTexture surfaceTexture;
    private int oesTexture = -1;
    private final float[] transform = new float[16];
    private VideoCodecCallback callback;
    private int width;
    private int height;

    @Override
    public boolean init(VideoCodecCallback callback) {
        this.callback = callback;
        oesTexture = GlTextureUtil.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTexture);
        filter = new CameraInputFilter();
        return filter.init();
    }

    final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(int textureId) {
        if (filter == null || surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        filter.setTransformMatrix(transform);
        filter.onDrawFrame(oesTexture);
        if (callback != null) {
            callback.onFrameDrawn(oesTexture, width, height);
        }
    }

    @Override
    public void release() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (oesTexture != -1) {
            android.opengl.GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            oesTexture = -1;
        }
    }
}
