package com.tencent.rtmp.video;

/**
 * Sets how strongly the beauty pass sharpens (scales the unsharp mask).
 */
final class SharpnessTask implements Runnable {
    final CameraPusher pusher;
    final float sharpness;

    SharpnessTask(CameraPusher pusher, float sharpness) {
        this.pusher = pusher;
        this.sharpness = sharpness;
    }

    @Override
    public final void run() {
        if (pusher.beautyFilter != null) {
            pusher.beautyFilter.setSharpness(sharpness);
        }
    }
}
