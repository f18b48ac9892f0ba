/*
 * Same steps as DelayedRenderTask: flush frames, give up if configVersion moved past the captured
 * version, and reopen the camera only while cameraState is 0.
 */
package com.tencent.rtmp.video;

final class DelayedRestartTask implements Runnable {
    final CameraPusher pusher;
    final int expectedVersion;

    DelayedRestartTask(CameraPusher pusher, int version) {
        this.pusher = pusher;
        expectedVersion = version;
    }

    @Override
    public final void run() {
        CameraPusher.flushFrames(pusher);
        synchronized (this) {
            // A mismatch means a later request superseded this one, so only the newest task
            // reopens the camera.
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
