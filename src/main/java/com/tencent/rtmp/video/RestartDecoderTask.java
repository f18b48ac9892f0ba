/*
 * Rebuilds the codec after a codec type change; clearing hevcErrorReported lets a start failure
 * for the new type be reported again.
 */
package com.tencent.rtmp.video;

final class RestartDecoderTask implements Runnable {
	RestartDecoderTask(HWVideoDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public final void run() {
		this.decoder.releaseDecoder();
		this.decoder.hevcErrorReported = false;
		this.decoder.initDecoder();
	}

	final HWVideoDecoder decoder;
}
