package com.tencent.rtmp.video;

import android.graphics.Rect;

/**
 * On the main thread: shows the focus square of a tap through the focus listener.
 */
final class FocusIndicatorTask implements Runnable {
    final CameraPusher pusher;
    final Rect focusRect;

    FocusIndicatorTask(CameraPusher pusher, Rect focusRect) {
        this.pusher = pusher;
        this.focusRect = focusRect;
    }

    @Override
    public final void run() {
        PushConfig.FocusListener listener = pusher.config.focusListener;
        if (listener != null) {
            listener.onFocusIndicator(focusRect);
        }
    }
}
