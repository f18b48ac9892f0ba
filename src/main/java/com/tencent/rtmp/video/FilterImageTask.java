package com.tencent.rtmp.video;

import android.graphics.Bitmap;

/**
 * Replaces the colour filter pass with one for the new lookup image (none for null).
 */
final class FilterImageTask implements Runnable {
    final CameraPusher pusher;
    final Bitmap bitmap;

    FilterImageTask(CameraPusher pusher, Bitmap bitmap) {
        this.pusher = pusher;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        new BitmapUpdater(pusher, bitmap).run();
    }
}
