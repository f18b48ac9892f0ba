/*
 * Copies the brightness level held in the pusher's config into the beauty pass, if one exists. The
 * value applied is read from the config at the time the task runs.
 */
package com.tencent.rtmp.video;

/**
 * Applies the stored brightness level (0..9) to the beauty pass.
 */
final class BrightnessLevelTask implements Runnable {
    final CameraPusher pusher;
    final int level;

    BrightnessLevelTask(CameraPusher pusher, int level) {
        this.pusher = pusher;
        this.level = level;
    }

    @Override
    public final void run() {
        if (pusher.beautyFilter != null) {
            // BeautyFilter clamps the level to 0..9, and each step adds 0.03 to every channel.
            pusher.beautyFilter.setBrightnessLevel(pusher.config.brightnessLevel);
        }
    }
}
