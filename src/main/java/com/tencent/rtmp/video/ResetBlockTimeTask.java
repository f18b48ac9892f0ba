/*
 * Clearing lastBlockTime suppresses stall events until the next rendered frame restarts the
 * window.
 */
package com.tencent.rtmp.video;

final class ResetBlockTimeTask implements Runnable {
	ResetBlockTimeTask(HWVideoDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public final void run() {
		this.decoder.lastBlockTime = 0L;
	}

	final HWVideoDecoder decoder;
}
