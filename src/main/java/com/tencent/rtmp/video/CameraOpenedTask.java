package com.tencent.rtmp.video;

/**
 * On the main thread once the camera is open: focuses at the centre of the view.
 */
final class CameraOpenedTask implements Runnable {
    final CameraPusher pusher;

    CameraOpenedTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        pusher.queueRunnable(new FocusResetTask(pusher));
    }
}
