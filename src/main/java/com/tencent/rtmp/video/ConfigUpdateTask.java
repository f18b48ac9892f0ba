/*
 * Applies a new video width, height and encode option to the pusher's config while the camera is
 * open, resizes the software encoder in place, and rebuilds the hardware encoder.
 */
package com.tencent.rtmp.video;

final class ConfigUpdateTask implements Runnable {
    final CameraPusher pusher;
    final int width;
    final int height;
    final int option;

    ConfigUpdateTask(CameraPusher pusher, int width, int height, int option) {
        this.pusher = pusher;
        this.width = width;
        this.height = height;
        this.option = option;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        }

        pusher.config.videoWidth = width;
        pusher.config.videoHeight = height;
        pusher.config.encodeOption = option;
        // Only the software path resizes the existing encoder directly; the hardware path is
        // reinitialized below instead.
        if (!pusher.config.hwEncode && pusher.encoder != null) {
            pusher.encoder.setSize(width, height);
        }

        // Without a hwEncoder the config change stops here; with one, prepareConfig runs first and
        // a failed init resets the pipeline.
        if (pusher.hwEncoder == null) {
            return;
        }
        CameraPusher.prepareConfig(pusher);
        // 硬编时重新初始化编码器
        try {
            if (pusher.config.hwEncode) {
                pusher.initHwEncoder();
            }
        } catch (Exception e1) {
            pusher.resetPipeline();
            e1.printStackTrace();
        }
    }
}
