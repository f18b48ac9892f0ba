/*
 * Toggles the pusher between front and back camera and restarts capture with the new one; it does
 * nothing unless the camera is open.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class CameraSwitchTask implements Runnable {
    final CameraPusher pusher;

    CameraSwitchTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        }

        try {
            // Both flags flip together so cameraParams and config stay in step, and the new choice
            // is reported to TXRtmpApi before the camera is reopened.
            pusher.config.cameraParams.frontCamera = !pusher.config.cameraParams.frontCamera;
            pusher.config.useFrontCamera = !pusher.config.useFrontCamera;
            TXRtmpApi.switchCamera(pusher.config.cameraParams.frontCamera);

            // The restart order is stop, reset the pipeline and the camera helper, then reopen;
            // any exception resets the pipeline and leaves the camera stopped.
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
