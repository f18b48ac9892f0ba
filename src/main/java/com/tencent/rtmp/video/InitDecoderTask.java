/*
 * Runs initDecoder on the decoder thread; repeat posts do nothing while a codec exists.
 */
package com.tencent.rtmp.video;

final class InitDecoderTask implements Runnable {
	InitDecoderTask(HWVideoDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public final void run() {
		this.decoder.initDecoder();
	}

	final HWVideoDecoder decoder;
}
