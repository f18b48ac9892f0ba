/*
 * Quits the looper of the thread that runs it, ending the decoder thread. release posts it right
 * after the release task, so the codec is freed first.
 */
package com.tencent.rtmp.video;

import android.os.Looper;

import com.tencent.rtmp.TXLog;

final class QuitDecoderThreadTask implements Runnable {
	QuitDecoderThreadTask(HWVideoDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public final void run() {
		try {
			Looper.myLooper().quit();
			TXLog.w("TXHWVideoDecoder", "quit decoder thread");
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final HWVideoDecoder decoder;
}
