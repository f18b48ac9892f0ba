/*
 * Changes an encoder's bitrate and skips values equal to the current one. The stored value is in
 * kbps and is sent to a running codec as bits per second through setParameters, which needs
 * KitKat; for example, 1500 becomes 1500000. With no codec, or on older releases, only the config
 * changes.
 */
package com.tencent.rtmp.video;

import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

final class SetBitrateTask implements Runnable {
	SetBitrateTask(HwEncoder encoder, int bitrate) {
		this.encoder = encoder;
		this.bitrate = bitrate;
	}

	@Override
	public final void run() {
		if (bitrate == this.encoder.config.bitrate) {
			return;
		}
		this.encoder.config.bitrate = this.bitrate;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& this.encoder.codec != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("video-bitrate", this.encoder.config.bitrate * 1000);
				this.encoder.codec.setParameters(bundle);
				TXLog.w(HwEncoder.TAG, "set BitRate to " + this.encoder.config.bitrate + "kbps");
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	final HwEncoder encoder;
	final int bitrate;
}
