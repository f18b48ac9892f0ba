/*
 * Copies encode parameters from a PushConfigSnapshot into the pusher's live config, rebuilds the
 * encoder when the hardware flag flips, and reinitializes the hardware encoder whenever the
 * resulting config asks for hardware encoding.
 */
package com.tencent.rtmp.video;

/**
 * Ignored until the camera is open. A change of hwEncode replaces encoder with a new
 * Encoder built from the current config, and a failed init resets the pipeline.
 */
final class PushConfigApplyTask implements Runnable {
    final CameraPusher pusher;
    final PushConfig.PushConfigSnapshot snapshot;

    PushConfigApplyTask(CameraPusher pusher, PushConfig.PushConfigSnapshot snapshot) {
        this.pusher = pusher;
        this.snapshot = snapshot;
    }

    @Override
    public final void run() {
        if (!pusher.cameraOpened) {
            return;
        }
        // prepareConfig runs before the snapshot fields are copied, so it sees the previous encode
        // parameters.
        CameraPusher.prepareConfig(pusher);
        pusher.config.encodeParams = snapshot.encodeParams;
        pusher.config.encodeLevel = snapshot.encodeLevel;
        pusher.config.encodeExtra = snapshot.encodeExtra;
        if (pusher.config.hwEncode != snapshot.hwEncode)
        {
            pusher.config.hwEncode = snapshot.hwEncode;
            // Releasing first leaves only the new Encoder held; it receives the whole current
            // config through EncoderParams.
            if (pusher.encoder != null)
            {
                pusher.encoder.release();
                pusher.encoder = null;
            }
            pusher.encoder = new Encoder();
            Encoder.EncoderParams encoderParams = new Encoder.EncoderParams();
            encoderParams.config = pusher.config;
            if (!pusher.encoder.init(encoderParams))
            {
                pusher.resetPipeline();
            }
        }

        // This runs even when hwEncode did not change, so each applied snapshot with hardware
        // encoding reinitializes the hardware encoder; an exception resets the pipeline.
        try {
            if (pusher.config.hwEncode) {
                pusher.initHwEncoder();
            }
        } catch (Exception e1) {
            pusher.resetPipeline();
            e1.printStackTrace();
        }
    }
}
