package com.tencent.rtmp.video;

/**
 * On the main thread when the camera could not be opened: stops publishing, so the start is not
 * retried with no camera.
 */
final class CameraOpenFailedTask implements Runnable {
    final CameraPusher pusher;

    CameraOpenFailedTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        pusher.stopPublishing();
    }
}
