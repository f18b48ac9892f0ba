/*
 * Stores the mirror setting. Once the camera is open and the filter chain exists, it redoes the
 * input pass's crop and rotation with the new flip. When an output size is known, it also redoes
 * the output pass's aspect fit.
 */
package com.tencent.rtmp.video;

/**
 * Sets whether the picture is mirrored and turns the input and display passes to match; the front
 * camera's picture is mirrored the other way round.
 */
final class MirrorTask implements Runnable {
    final CameraPusher pusher;
    final boolean mirror;

    MirrorTask(CameraPusher pusher, boolean mirror) {
        this.pusher = pusher;
        this.mirror = mirror;
    }

    @Override
    public final void run() {
        pusher.config.mirror = mirror;
        if (!pusher.cameraOpened || pusher.filterChain == null) {
            return;
        }
        // For example, the front camera with mirror false gives flip true, and the back camera
        // with mirror true also gives flip true.
        boolean flip = pusher.config.cameraInfo.frontFacing ? !mirror : mirror;
        boolean sideways = pusher.config.cameraInfo.orientation == 90 || pusher.config.cameraInfo.orientation == 270;
        // Orientation 90 or 270 swaps the clip sides, so a 1280 x 720 preview crops to 720 x 1280.
        int clipWidth = sideways ? pusher.previewHeight : pusher.previewWidth;
        int clipHeight = sideways ? pusher.previewWidth : pusher.previewHeight;
        pusher.filterChain.scaleClipAndRotate(pusher.config.cameraInfo.width, pusher.config.cameraInfo.height,
                pusher.config.cameraInfo.orientation, null, (float) clipWidth / clipHeight, flip, false);
        if (pusher.outputFilter != null && pusher.outputWidth != 0) {
            boolean rotated = pusher.rotation != 0 && pusher.rotation != 180;
            pusher.outputFilter.adjustOutputWHRatio(rotated ? pusher.previewHeight : pusher.previewWidth,
                    rotated ? pusher.previewWidth : pusher.previewHeight, pusher.outputWidth, pusher.outputHeight,
                    pusher.texCoordBuffer, rotated, flip, false);
        }
    }
}
