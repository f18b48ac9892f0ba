package com.tencent.rtmp.video;

import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

/**
 * Applies a new push config on the encoder thread. A new bitrate is set on the running codec; a
 * new encode size cannot be, so the encoder stops and a new one has to be started for that size.
 */
final class UpdateConfigTask implements Runnable {
   final HwEncoder encoder;
   final PushConfig.PushConfigSnapshot config;

   UpdateConfigTask(HwEncoder encoder, PushConfig.PushConfigSnapshot config) {
      this.encoder = encoder;
      this.config = config;
   }

   public final void run() {
      PushConfig.PushConfigSnapshot old = this.encoder.config;
      PushConfig.PushConfigSnapshot updated = this.config.copy();
      if (updated.encodeWidth > 0 && updated.encodeHeight > 0) {
         updated.width = updated.encodeWidth;
         updated.height = updated.encodeHeight;
      }
      this.encoder.config = updated;
      if (old == null || this.encoder.codec == null) {
         return;
      }
      if (old.width != updated.width || old.height != updated.height) {
         TXLog.w(HwEncoder.TAG, "encode size " + updated.width + "*" + updated.height + ", restart encoder");
         if (this.encoder.worker != null) {
            this.encoder.worker.stopped = true;
         }
         return;
      }
      if (old.videoBitrate != updated.videoBitrate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         Bundle bundle = new Bundle();
         bundle.putInt("video-bitrate", updated.videoBitrate * 1000);
         this.encoder.codec.setParameters(bundle);
         updated.bitrate = updated.videoBitrate;
      }
   }
}
