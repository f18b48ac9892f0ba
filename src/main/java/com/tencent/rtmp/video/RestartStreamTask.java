/*
 * Reinitializes the hardware encoder while the camera is open; an exception is only printed, with
 * no pipeline reset as the config tasks do.
 */
package com.tencent.rtmp.video;

final class RestartStreamTask implements Runnable {
    final CameraPusher pusher;

    RestartStreamTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        }

        try {
            pusher.initHwEncoder();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
