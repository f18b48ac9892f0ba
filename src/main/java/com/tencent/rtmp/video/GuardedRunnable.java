/*
 * Runs the pusher's handleCameraTask only while cameraOpened is true, printing and dropping any
 * exception so the executing thread keeps going.
 */
package com.tencent.rtmp.video;

/**
 * 仅在摄像头已打开时执行推流器的任务。
 */
final class GuardedRunnable implements Runnable {
    final CameraPusher pusher;

    GuardedRunnable(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void run() {
        if (!this.pusher.cameraOpened) {
            return;
        }
        try {
            this.pusher.handleCameraTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
