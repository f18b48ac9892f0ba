/*
 * Replaces the pusher's extra image filter when run. It destroys and clears any current filter
 * first, so a null bitmap just removes it. For a non-null bitmap it builds an ImageFilter with the
 * pusher's hostContext. If init succeeds, it enables a frame buffer and sizes the filter to the
 * preview width and height.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;

/**
 * 用新的位图替换推流器的附加滤镜。
 */
final class BitmapUpdater implements Runnable {
    final Bitmap bitmap;
    final CameraPusher pusher;

    BitmapUpdater(CameraPusher pusher, Bitmap bitmap) {
        this.pusher = pusher;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (this.pusher.extraFilter != null) {
            this.pusher.extraFilter.destroy();
            this.pusher.extraFilter = null;
        }
        if (this.bitmap == null) {
            return;
        }
        this.pusher.extraFilter = new ImageFilter(this.bitmap, this.pusher.hostContext);
        if (this.pusher.extraFilter != null && this.pusher.extraFilter.init()) {
            this.pusher.extraFilter.setHasFrameBuffer(true);
            this.pusher.extraFilter.onOutputSizeChanged(this.pusher.previewWidth, this.pusher.previewHeight);
        }
    }
}
