/*
 * Swaps the output surface by releasing the current codec, which reports held frames as consumed,
 * and then building a new codec on the new surface.
 */
package com.tencent.rtmp.video;

import android.view.Surface;

final class SetSurfaceTask implements Runnable {
	SetSurfaceTask(HWVideoDecoder decoder, Surface surface) {
		this.decoder = decoder;
		this.surface = surface;
	}

	@Override
	public final void run() {
		this.decoder.releaseDecoder();
		this.decoder.hevcErrorReported = false;
		this.decoder.surface = this.surface;
		this.decoder.initDecoder();
	}

	final HWVideoDecoder decoder;
	final Surface surface;
}
