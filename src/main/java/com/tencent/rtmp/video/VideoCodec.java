package com.tencent.rtmp.video;

/**
 * Draws video textures on a GL thread: the drawer a GlRenderThread renders each frame with, as
 * VideoDecoderFactory builds it for the input mode.
 */
public interface VideoCodec {
    /** Builds the GL program on the current context; false when it cannot be built. */
    boolean init(VideoCodecCallback callback);

    void resize(int width, int height);

    void draw(int textureId);

    void release();

    interface VideoCodecCallback {
        /** A frame of width x height was drawn from textureId. */
        void onFrameDrawn(int textureId, int width, int height);
    }
}
