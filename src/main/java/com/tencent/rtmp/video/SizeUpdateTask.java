/*
 * Sets the encode width and height and pushes the updated config to the hardware encoder; with the
 * camera closed or no hwEncoder, the config is left unchanged.
 */
package com.tencent.rtmp.video;

final class SizeUpdateTask implements Runnable {
    final CameraPusher pusher;
    final int width;
    final int height;

    SizeUpdateTask(CameraPusher pusher, int width, int height) {
        this.pusher = pusher;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        } else {
            if (pusher.hwEncoder != null) {
                pusher.config.encodeWidth = width;
                pusher.config.encodeHeight = height;
                pusher.hwEncoder.updateConfig(pusher.config);
            }
            return;
        }

    }
}
