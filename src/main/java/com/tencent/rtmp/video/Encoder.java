package com.tencent.rtmp.video;

import video.gpu.image.filter.base.BaseFilter;

/**
 * Draws the processed camera texture into the encoder's target at the video size: the hardware
 * encoder's input surface, or the current surface for software encoding. As a VideoCodec (input
 * mode 0) it draws the textures a render thread hands it.
 */
public class Encoder implements VideoCodec {
    private BaseFilter filter;
    private VideoCodecCallback callback;
    private PushConfig.PushConfigSnapshot config;
    private int width;
    private int height;

    /** What the pusher starts the encoder with. */
    static class Params {
        PushConfig.PushConfigSnapshot config;
    }

    /** The parameters a pushed config change restarts the encoder with. */
    static class EncoderParams extends Params {
    }

    /** Builds the drawing program and marks the config's encoder ready. */
    final boolean init(Params params) {
        config = params.config;
        filter = new BaseFilter();
        if (!filter.init()) {
            filter = null;
            return false;
        }
        if (config != null) {
            width = config.videoWidth;
            height = config.videoHeight;
            config.encodeReady = true;
        }
        return true;
    }

    @Override
    public boolean init(VideoCodecCallback callback) {
        this.callback = callback;
        filter = new BaseFilter();
        return filter.init();
    }

    final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Draws the texture over the current viewport (the caller sets it to the video size). */
    final void drawTexture(int textureId) {
        if (filter != null) {
            filter.onDrawFrame(textureId);
        }
    }

    @Override
    public void resize(int width, int height) {
        setSize(width, height);
    }

    @Override
    public void draw(int textureId) {
        drawTexture(textureId);
        if (callback != null) {
            callback.onFrameDrawn(textureId, width, height);
        }
    }

    @Override
    public void release() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (config != null) {
            config.encodeReady = false;
        }
    }
}
