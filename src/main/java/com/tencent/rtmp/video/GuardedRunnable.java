package com.tencent.rtmp.video;

/**
 * 仅在摄像头已打开时执行推流器的任务。
 */
final class GuardedRunnable implements Runnable {
    /**
     * Skips the task when the camera is not open; exceptions from it are printed, not rethrown.
     */
    final CameraPusher player;

    GuardedRunnable(CameraPusher pusher) {
        this.player = pusher;
    }

    @Override
    public final void run() {
        if (!this.player.cameraOpened) {
            return;
        }
        try {
            this.player.handleCameraTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
