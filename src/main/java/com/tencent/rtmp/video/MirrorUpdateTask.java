/*
 * Writes the mirror value into the config and, if the camera is open, restarts capture so it takes
 * effect.
 */
package com.tencent.rtmp.video;

final class MirrorUpdateTask implements Runnable {
    final CameraPusher pusher;
    final boolean mirror;

    MirrorUpdateTask(CameraPusher pusher) {
        this.pusher = pusher;
        // The constructor takes no mirror argument, so this task always stores false.
        mirror = false;
    }

    @Override
    public final void run() {

        pusher.config.mirror = mirror;
        if (!pusher.cameraOpened) {
            return;
        }

        try {
            // Same stop, reset, reopen order as a camera switch; an exception resets the pipeline
            // and leaves the camera stopped.
            CameraPusher.stopCamera(pusher);

            pusher.resetPipeline();
            pusher.cameraHelper.reset();
            CameraPusher.openCamera(pusher);
            return;

        } catch (Exception e1) {
            e1.printStackTrace();
            pusher.resetPipeline();
            CameraPusher.stopCamera(pusher);
            return;
        }
    }
}
