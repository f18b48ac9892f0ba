package com.tencent.rtmp.video;

final class FocusTapTask implements Runnable {
    final CameraPusher pusher;
    final int action;
    final int x, y;

    FocusTapTask(CameraPusher pusher, int action, int x, int y) {
        this.pusher = pusher;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        // Only action 0 focuses, and only with the camera open and focus enabled. It passes true
        // where FocusResetTask passes false.
        if (pusher.cameraOpened && pusher.config.cameraParams.focusEnabled && action == 0) {
            CameraPusher.focusAt(pusher, x, y, pusher, true);
        }
    }
}
