/*
 * Sets the horizontal flip flag (only when the camera is open) and then recomputes the filter
 * chain's crop and rotation and the output filter's aspect mapping from the current preview,
 * capture and output sizes.
 */
package com.tencent.rtmp.video;

final class FilterUpdateTask implements Runnable {
    final CameraPusher pusher;
    final boolean enable;

    FilterUpdateTask(CameraPusher pusher, boolean enable) {
        this.pusher = pusher;
        this.enable = enable;
    }

    @Override
    public final void run() {
        if (pusher.cameraOpened) {
            if (pusher.config == null) {
                return;
            }
            pusher.config.flipHorizontal = enable;
        }


        if (pusher.filterChain == null) {
            return;
        }

        int frameWidth, frameHeight;
        // At 90 or 270 degrees the frame is treated as portrait: a 1280x720 preview gives a
        // 720x1280 frame and a ratio of 0.5625 for scaleClipAndRotate.
        if (pusher.config.cameraParams.rotation == 90 || pusher.config.cameraParams.rotation == 270) {
            frameWidth = pusher.previewHeight;
            frameHeight = pusher.previewWidth;
        } else {
            frameWidth = pusher.previewWidth;
            frameHeight = pusher.previewHeight;
        }
        pusher.filterChain.onOutputSizeChanged(pusher.previewWidth, pusher.previewHeight);
        // needReverse is frontCamera XOR flipHorizontal: a front camera with flip off is mirrored,
        // and turning flip on cancels that.
        boolean needReverse = pusher.config.cameraParams.frontCamera ? !pusher.config.flipHorizontal : pusher.config.flipHorizontal;
        pusher.filterChain.scaleClipAndRotate(
                pusher.config.cameraParams.captureWidth, pusher.config.cameraParams.captureHeight,
                pusher.config.cameraParams.rotation, null, (float) frameWidth / frameHeight,
                needReverse, false);

        // A pusher rotation of 0 or 180 keeps preview width before height; any other value swaps
        // them and passes true for the swap flag.
        if (pusher.rotation == 0 || pusher.rotation == 180) {
            pusher.outputFilter.adjustOutputWHRatio(pusher.previewWidth, pusher.previewHeight, pusher.outputWidth, pusher.outputHeight, pusher.texCoordBuffer, false, needReverse, false);
        } else {
            pusher.outputFilter.adjustOutputWHRatio(pusher.previewHeight, pusher.previewWidth, pusher.outputWidth, pusher.outputHeight, pusher.texCoordBuffer, true, needReverse, false);
        }

    }
}
