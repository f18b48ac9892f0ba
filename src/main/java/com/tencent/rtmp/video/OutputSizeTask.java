/*
 * Records a new output size on the pusher and, when the camera is open, resizes the output filter
 * and recomputes its aspect mapping.
 */
package com.tencent.rtmp.video;

final class OutputSizeTask implements Runnable {
    final CameraPusher pusher;
    final int height;
    final int width;

    /**
     * Parameter order is height then width, the reverse of the other size tasks.
     */
    OutputSizeTask(CameraPusher pusher, int height, int width) {
        this.pusher = pusher;
        this.height = height;
        this.width = width;
    }

    @Override
    public final void run() {
        // Stored even with the camera closed, so FilterUpdateTask and later reopen paths read the
        // latest output size.
        pusher.outputHeight = height;
        pusher.outputWidth = width;
        if (!pusher.cameraOpened) {
            return;
        }
        pusher.outputFilter.onOutputSizeChanged(width, height);
        // Same needReverse and rotation rule as FilterUpdateTask; at rotation 90 the preview
        // height goes first and the swap flag is true.
        boolean needReverse = pusher.config.cameraParams.frontCamera ? !pusher.config.flipHorizontal : pusher.config.flipHorizontal;
        if (pusher.rotation == 0 || pusher.rotation == 180) {
            pusher.outputFilter.adjustOutputWHRatio(pusher.previewWidth, pusher.previewHeight, pusher.outputWidth, pusher.outputHeight, pusher.texCoordBuffer, false, needReverse, false);
        } else {
            pusher.outputFilter.adjustOutputWHRatio(pusher.previewHeight, pusher.previewWidth, pusher.outputWidth, pusher.outputHeight, pusher.texCoordBuffer, true, needReverse, false);
        }

    }
}
