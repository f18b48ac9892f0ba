package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.rtmp.TXRtmpApi;

/**
 * Shows software-decoded frames. Those frames come from the streaming SDK's native decoder, which
 * does not run on a JVM, so no frame ever arrives here: there is no SurfaceTexture to hand out and
 * draw shows black; filter, clear and size settings have no frame to apply to.
 */
final class SwRenderImpl implements TextureVideoRender.FrameRenderer {
    private boolean released;

    /** The listener would hear of each software frame; none arrives here. */
    SwRenderImpl(TXRtmpApi.FrameAvailableListener listener) {
    }

    @Override
    public boolean isReady() {
        return !released;
    }

    @Override
    public void setParam(String param) {
    }

    @Override
    public void draw() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void setClear(boolean clear) {
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    public void setSize(int width, int height) {
    }
}
