package com.tencent.rtmp.video;

/**
 * The view's surface is going away: the hardware encoder, camera and GL objects are released on
 * the GL thread while its context still exists. A new surface starts them again.
 */
final class SurfaceDestroyTask implements Runnable {
    final CameraPusher pusher;

    SurfaceDestroyTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        CameraPusher.releaseHwEncoder(pusher);
        CameraPusher.stopCamera(pusher);
        pusher.resetPipeline();
    }
}
