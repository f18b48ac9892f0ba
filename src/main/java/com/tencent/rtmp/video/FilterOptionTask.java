package com.tencent.rtmp.video;

/**
 * Sets the strength of the enhancement pass: 0 (off) to 10 (full).
 */
final class FilterOptionTask implements Runnable {
    final CameraPusher pusher;
    final int option;

    FilterOptionTask(CameraPusher pusher, int option) {
        this.pusher = pusher;
        this.option = option;
    }

    @Override
    public final void run() {
        if (pusher.fxFilter != null) {
            pusher.fxFilter.setLevel(Math.max(0, Math.min(10, option)) / 10f);
        }
    }
}
