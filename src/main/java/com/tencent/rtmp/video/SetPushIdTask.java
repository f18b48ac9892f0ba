package com.tencent.rtmp.video;

/**
 * Sets the stream id the decoder reports its events under, on the decoder thread.
 */
final class SetPushIdTask implements Runnable {
	SetPushIdTask(HWVideoDecoder decoder, String pushId) {
		this.decoder = decoder;
		this.pushId = pushId;
	}

	@Override
	public final void run() {
		this.decoder.pushId = this.pushId;
	}

	final HWVideoDecoder decoder;
	final String pushId;
}
