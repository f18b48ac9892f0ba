/*
 * When the camera is open and focus is enabled, refocuses at the centre of the pusher view, for
 * example at 540,960 on a 1080x1920 view.
 */
package com.tencent.rtmp.video;

final class FocusResetTask implements Runnable {
    final CameraPusher pusher;

    FocusResetTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        if (pusher.cameraOpened && pusher.config.cameraParams.focusEnabled) {
            CameraPusher.focusAt(pusher, pusher.getWidth() / 2, pusher.getHeight() / 2, pusher, false);
        }
    }
}
