/*
 * Draws each texture it is given through a plain BaseFilter pass, then reports that texture and
 * the size last set by resize to the callback.
 */
package com.tencent.rtmp.video;

import video.gpu.image.filter.base.BaseFilter;

/**
 * Draws the 2D textures an outside source hands in (input mode 2) over the viewport.
 */
final class ExternalVideoDecoder implements VideoCodec {
    private BaseFilter filter;
    private VideoCodecCallback callback;
    private int width;
    private int height;

    @Override
    public boolean init(VideoCodecCallback callback) {
        this.callback = callback;
        filter = new BaseFilter();
        return filter.init();
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(int textureId) {
        // Before init, or after release, draw does nothing and the callback is not told.
        if (filter == null) {
            return;
        }
        filter.onDrawFrame(textureId);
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
    }
}
