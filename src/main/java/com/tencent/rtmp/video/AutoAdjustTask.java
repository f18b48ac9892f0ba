/*
 * Adds or removes the pusher's effect pass by reading and writing pusher fields directly.
 * Disabling destroys the filter and clears the field. Enabling builds a filter only when none
 * exists and the camera is open; it then sizes the filter to the preview and sets its level, and
 * it leaves the field null if init fails.
 */
package com.tencent.rtmp.video;

import video.gpu.image.filter.base.EffectFilter;

/**
 * Turns the automatic enhancement pass on or off; it is the first work dropped when the GPU
 * cannot keep up.
 */
final class AutoAdjustTask implements Runnable {
    final CameraPusher pusher;
    final boolean enable;

    AutoAdjustTask(CameraPusher pusher, boolean enable) {
        this.pusher = pusher;
        this.enable = enable;
    }

    @Override
    public final void run() {
        if (!enable) {
            if (pusher.fxFilter != null) {
                pusher.fxFilter.destroy();
                pusher.fxFilter = null;
            }
            return;
        }
        // Enabling while a filter exists does nothing. With the camera closed, nothing is built
        // and this run has no later effect.
        if (pusher.fxFilter == null && pusher.cameraOpened) {
            pusher.fxFilter = new EffectFilter();
            if (!pusher.fxFilter.init()) {
                // A failed init leaves fxFilter null, so no effect pass is present.
                pusher.fxFilter = null;
                return;
            }
            pusher.fxFilter.setHasFrameBuffer(true);
            pusher.fxFilter.onInputSizeChanged(pusher.previewWidth, pusher.previewHeight);
            pusher.fxFilter.onOutputSizeChanged(pusher.previewWidth, pusher.previewHeight);
            // Fixed strength; a later enable while the filter exists does not change it.
            pusher.fxFilter.setLevel(0.25f);
        }
    }
}
