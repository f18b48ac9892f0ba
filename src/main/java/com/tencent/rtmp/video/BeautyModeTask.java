/*
 * Passes a blur-style value to the pusher's beauty pass when one exists; with no beauty pass the
 * value is dropped.
 */
package com.tencent.rtmp.video;

/**
 * Sets the beauty pass's smoothing style: 0 smooth, 1 natural.
 */
final class BeautyModeTask implements Runnable {
    final CameraPusher pusher;
    final int mode;

    BeautyModeTask(CameraPusher pusher, int mode) {
        this.pusher = pusher;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // The mode is passed as given. BeautyFilter treats 1 as the smaller blur radius and any
        // other value as the larger one.
        if (pusher.beautyFilter != null) {
            pusher.beautyFilter.setBeautyMode(mode);
        }
    }
}
