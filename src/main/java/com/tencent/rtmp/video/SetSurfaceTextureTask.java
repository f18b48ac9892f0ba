/*
 * Wraps a SurfaceTexture in a new Surface and rebuilds the codec. The size is stored before
 * initDecoder so the MediaFormat uses it, and hevcErrorReported is cleared so a failed start is
 * reported again.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

final class SetSurfaceTextureTask implements Runnable {
	SetSurfaceTextureTask(HWVideoDecoder decoder, int width, int height, SurfaceTexture texture) {
		this.decoder = decoder;
		this.width = width;
		this.height = height;
		this.texture = texture;
	}

	@Override
	public final void run() {
		this.decoder.releaseDecoder();
		this.decoder.width = this.width;
		this.decoder.height = this.height;
		this.decoder.hevcErrorReported = false;
		this.decoder.surface = new Surface(this.texture);
		this.decoder.initDecoder();
	}

	final HWVideoDecoder decoder;
	final SurfaceTexture texture;
	final int width;
	final int height;
}
