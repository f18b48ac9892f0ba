package com.tencent.rtmp.video;

/**
 * Sets the encoder's output listener on the encoder thread. A format change that came before any
 * listener was set is passed on to it now.
 */
final class SetOutputListenerTask implements Runnable {
   final HwEncoder encoder;
   final com.tencent.rtmp.TXRtmpApi.VideoEncoderListener listener;

   SetOutputListenerTask(HwEncoder encoder, com.tencent.rtmp.TXRtmpApi.VideoEncoderListener listener) {
      this.encoder = encoder;
      this.listener = listener;
   }

   public final void run() {
      this.encoder.outputListener = this.listener;
      if (this.listener != null && this.encoder.formatChanged && this.encoder.format != null) {
         this.listener.onFormatChanged(0, this.encoder.format);
         this.encoder.formatChanged = false;
      }
   }
}
