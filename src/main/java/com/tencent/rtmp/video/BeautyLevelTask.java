package com.tencent.rtmp.video;

/**
 * Applies the stored beauty level (0..9) to the beauty pass, scaled as when the pipeline is built.
 */
final class BeautyLevelTask implements Runnable {
    final CameraPusher pusher;
    final int level;

    BeautyLevelTask(CameraPusher pusher, int level) {
        this.pusher = pusher;
        this.level = level;
    }

    @Override
    public final void run() {
        if (pusher.beautyFilter != null) {
            pusher.beautyFilter.setBeautyLevel(pusher.config.beautyLevel * 0.78f);
        }
    }
}
