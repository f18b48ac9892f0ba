package com.tencent.rtmp.video;

/**
 * Opens the camera and builds the pipeline on the GL thread.
 */
final class CameraOpenTask implements Runnable {
    final CameraPusher pusher;

    CameraOpenTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        CameraPusher.openCamera(pusher);
    }
}
