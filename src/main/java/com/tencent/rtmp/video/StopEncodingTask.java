package com.tencent.rtmp.video;

/**
 * Ends the encoder thread's loop; the thread then stops and releases the codec.
 */
final class StopEncodingTask implements Runnable {
   final HwEncoder encoder;

   StopEncodingTask(HwEncoder encoder) {
      this.encoder = encoder;
   }

   public final void run() {
      if (this.encoder.worker != null) {
         this.encoder.worker.stopped = true;
      }
   }
}
