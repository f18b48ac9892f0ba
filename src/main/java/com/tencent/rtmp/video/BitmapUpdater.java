package com.tencent.rtmp.video;

import android.graphics.Bitmap;

/**
 * 用新的位图替换推流器的附加滤镜。
 */
final class BitmapUpdater implements Runnable {
    final Bitmap bitmap;
    final CameraPusher player;

    BitmapUpdater(CameraPusher pusher, Bitmap bitmap) {
        this.player = pusher;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The old filter is always destroyed first, so a null bitmap just removes the filter.
        if (this.player.extraFilter != null) {
            this.player.extraFilter.destroy();
            this.player.extraFilter = null;
        }
        if (this.bitmap == null) {
            return;
        }
        this.player.extraFilter = new ImageFilter(this.bitmap, this.player.hostContext);
        // If init fails, the new filter stays assigned but gets no frame buffer or output size.
        if (this.player.extraFilter != null && this.player.extraFilter.init()) {
            this.player.extraFilter.setHasFrameBuffer(true);
            this.player.extraFilter.onOutputSizeChanged(this.player.previewWidth, this.player.previewHeight);
        }
    }
}
