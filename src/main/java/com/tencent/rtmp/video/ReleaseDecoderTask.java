/*
 * Runs releaseDecoder on the decoder thread, reporting all held frames as consumed.
 */
package com.tencent.rtmp.video;

final class ReleaseDecoderTask implements Runnable {
	ReleaseDecoderTask(HWVideoDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public final void run() {
		this.decoder.releaseDecoder();
	}

	final HWVideoDecoder decoder;
}
