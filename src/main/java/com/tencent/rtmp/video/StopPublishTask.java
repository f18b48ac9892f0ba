package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

/**
 * Stops capturing for publishing: releases the camera, the GL pipeline and the hardware encoder.
 */
final class StopPublishTask implements Runnable {
    final CameraPusher pusher;

    StopPublishTask(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        CameraPusher.releaseHwEncoder(pusher);
        CameraPusher.stopCamera(pusher);
        pusher.resetPipeline();
        TXRtmpApi.setVideoCaptureState(false);
    }
}
