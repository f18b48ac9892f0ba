package com.tencent.rtmp.video;

/**
 * The GPU cannot keep up with a small video: lowers the frame rate by a quarter, to no less than
 * 10 fps, and restarts the frame pacing.
 */
final class OverloadAdjustTask implements Runnable {
    final CameraPusher pusher;

    OverloadAdjustTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        int lowered = pusher.frameRate * 3 / 4;
        pusher.frameRate = Math.max(10, lowered);
        if (pusher.frameRate > pusher.config.fps) {
            pusher.frameRate = pusher.config.fps;
        }
        CameraPusher.resetStartTime(pusher);
        CameraPusher.resetFrameCount(pusher);
    }
}
