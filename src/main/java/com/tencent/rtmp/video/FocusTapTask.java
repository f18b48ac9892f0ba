package com.tencent.rtmp.video;

import android.view.MotionEvent;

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
        // Only ACTION_DOWN focuses, and only with the camera open and focus enabled. It passes true
        // where FocusResetTask passes false.
        if (pusher.cameraOpened && pusher.config.cameraParams.focusEnabled && action == MotionEvent.ACTION_DOWN) {
            CameraPusher.focusAt(pusher, x, y, pusher, true);
        }
    }
}
