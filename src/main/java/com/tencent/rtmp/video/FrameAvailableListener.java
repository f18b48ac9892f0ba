package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;

/**
 * Marks the pusher's camera frame ready, so the next onDrawFrame draws it.
 */
final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final CameraPusher pusher;

    FrameAvailableListener(CameraPusher pusher) {
        this.pusher = pusher;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        CameraPusher.markFrameAvailable(pusher);
    }
}
