/*
 * Flushes pending frames, then reopens the camera only if no newer configVersion was set after
 * this task was created and cameraState is 0.
 */
package com.tencent.rtmp.video;

final class DelayedRenderTask implements Runnable {
    final CameraPusher pusher;
    final int expectedVersion;

    DelayedRenderTask(CameraPusher pusher, int version) {
        this.pusher = pusher;
        expectedVersion = version;
    }

    @Override
    public final void run() {
        CameraPusher.flushFrames(pusher);
        synchronized (this) {
            // Example: a task created with version 3 finds configVersion 4 and returns, leaving
            // the reopen to the newer task.
            if (expectedVersion != pusher.configVersion) {
                return;
            }
        }

        if (pusher.cameraState != 0) {
            return;
        } else {
            CameraPusher.openCamera(pusher);
            return;
        }
    }
}
