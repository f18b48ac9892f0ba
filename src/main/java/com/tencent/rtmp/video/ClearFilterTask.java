package com.tencent.rtmp.video;

/**
 * Removes the colour filter image and its pass.
 */
final class ClearFilterTask implements Runnable {
    final CameraPusher pusher;

    ClearFilterTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        pusher.filterBitmap = null;
        new BitmapUpdater(pusher, null).run();
    }
}
