/*
 * Stores a clamped frame rate while the camera is open, then applies it to the camera and restarts
 * the encoder so the new rate takes effect.
 */
package com.tencent.rtmp.video;

final class FrameRateUpdateTask implements Runnable {
    final CameraPusher pusher;
    final int frameRate;

    FrameRateUpdateTask(CameraPusher pusher, int frameRate) {
        this.pusher = pusher;
        this.frameRate = frameRate;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        }

        pusher.frameRate = frameRate;
        // The rate is clamped to 1..30: zero or negative becomes 1, 60 becomes 30, and 25 is kept.
        if (pusher.frameRate <= 0) {
            pusher.frameRate = 1;
        } else {
            if (pusher.frameRate > 30) {
                pusher.frameRate = 30;
            }
        }
        CameraPusher.applyFrameRate(pusher);
        CameraPusher.restartEncoder(pusher);
    }
}
