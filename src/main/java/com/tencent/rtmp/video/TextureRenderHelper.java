package com.tencent.rtmp.video;

import android.graphics.Matrix;
import android.view.TextureView;
import android.view.View;

/**
 * Fits the video into its TextureView with the view's transform: render mode 0 fills the view
 * (cropping), 1 shows the whole frame (letterboxed); the rotation turns the picture. Changes are
 * applied on the view's thread. While paused, the view keeps its last picture and transform until
 * the video size changes again.
 */
final class TextureRenderHelper {
    static final int RENDER_MODE_FILL = 0;
    static final int RENDER_MODE_FIT = 1;

    private final TextureView textureView;
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    private int rotation;
    private int renderMode = RENDER_MODE_FILL;
    private boolean paused;

    TextureRenderHelper(TextureView textureView) {
        this.textureView = textureView;
    }

    final void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        paused = false;
        applyTransform();
    }

    final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        applyTransform();
    }

    final void setRotation(int rotation) {
        this.rotation = ((rotation % 360) + 360) % 360;
        applyTransform();
    }

    final void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        applyTransform();
    }

    final void pause() {
        paused = true;
    }

    /** With clear, the picture left from the last frame is wiped by hiding and showing the view. */
    final void clearLastFrame(boolean clear) {
        if (!clear) {
            return;
        }
        textureView.post(() -> {
            int visibility = textureView.getVisibility();
            textureView.setVisibility(View.GONE);
            textureView.setVisibility(visibility);
        });
    }

    private void applyTransform() {
        if (paused || videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        boolean sideways = rotation == 90 || rotation == 270;
        float frameWidth = sideways ? videoHeight : videoWidth;
        float frameHeight = sideways ? videoWidth : videoHeight;
        // The TextureView stretches the frame to the view; this scale undoes that and then fills or fits.
        float scale = renderMode == RENDER_MODE_FIT
                ? Math.min(viewWidth / frameWidth, viewHeight / frameHeight)
                : Math.max(viewWidth / frameWidth, viewHeight / frameHeight);
        float pivotX = viewWidth / 2f;
        float pivotY = viewHeight / 2f;
        Matrix matrix = new Matrix();
        if (sideways) {
            // After a quarter turn the stretched picture's sides are swapped.
            matrix.postScale(viewHeight / (float) viewWidth, viewWidth / (float) viewHeight, pivotX, pivotY);
        }
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.postScale(frameWidth * scale / viewWidth, frameHeight * scale / viewHeight, pivotX, pivotY);
        textureView.post(() -> textureView.setTransform(matrix));
    }
}
