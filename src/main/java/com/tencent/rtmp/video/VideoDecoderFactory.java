/*
 * Builds a VideoCodec for an input mode: 0, 1 and 2 each select one implementation, and any other
 * value throws RuntimeException. When init(callback) returns false, the codec is released and null
 * is returned, so callers must check for null.
 */
package com.tencent.rtmp.video;

public class VideoDecoderFactory {
	public static final String TAG = VideoDecoderFactory.class.getSimpleName();
	private static VideoDecoderFactory INSTANCE = new VideoDecoderFactory();

	public static VideoDecoderFactory getInstance() {
		return INSTANCE;
	}

	private VideoDecoderFactory() {}

	public static VideoCodec createDecoder(int videoInputMode, VideoCodec.VideoCodecCallback callback) {
		VideoCodec decoder = null;
		if (videoInputMode != 0) {
			if (videoInputMode == 1) {
				decoder = new HardwareVideoDecoder();
			}
			else if (videoInputMode == 2) {
				decoder = new ExternalVideoDecoder();
			}
			else { // 其他：异常
				throw new RuntimeException("No such input!");
			}
		} else {
			decoder = new Encoder();
		}
		if (!decoder.init(callback)) {
			decoder.release();
			decoder = null;
		}
		return decoder;
	}
}
