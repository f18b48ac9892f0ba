package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

/**
 * Sets the listener for encoded output, on the pusher and on a running hardware encoder.
 */
final class PushListenerTask implements Runnable {
    final CameraPusher pusher;
    final TXRtmpApi.EncodeListener listener;

    PushListenerTask(CameraPusher pusher, TXRtmpApi.EncodeListener listener) {
        this.pusher = pusher;
        this.listener = listener;
    }

    @Override
    public final void run() {
        pusher.pushListener = listener;
        if (pusher.hwEncoder != null) {
            pusher.hwEncoder.setOutputListener(listener);
        }
    }
}
