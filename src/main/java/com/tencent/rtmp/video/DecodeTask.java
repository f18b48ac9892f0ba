/*
 * Runs on the decoder's handler thread to add one compressed frame to the shared pendingFrames
 * list and then drain that list through decodeBuffered. When no MediaCodec exists, the frame is
 * only queued. A frame with flags 0, which enqueueFrame treats as a keyframe, first discards
 * everything already waiting.
 */
package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class DecodeTask implements Runnable {
	DecodeTask(HWVideoDecoder decoder, byte[] data, int flags) {
		this.decoder = decoder;
		this.data = data;
		this.flags = flags;
	}

	@Override
	public final void run() {
		try {
			if (this.decoder.codec != null) { // MediaCodec初始化成功
				// 填充队列pendingFrames和解码
				this.decoder.enqueueFrame(this.data, this.flags);
				// Keeps decoding while each pass shrinks the list. A pass that removes nothing,
				// such as when no input buffer frees up within the timeout, ends the loop.
				while (!this.decoder.pendingFrames.isEmpty()) {
					// 获取队列中的帧的数量
					int oldFrames = this.decoder.pendingFrames.size();
					// 解码 (调用解码接口)
					this.decoder.decodeBuffered();
					// 再获取帧的数量
					int newFrames = this.decoder.pendingFrames.size();
					if (oldFrames == newFrames) {
						break;
					}
				}
				int frames = this.decoder.pendingFrames.size();
				// A backlog of 100 or more frames is dropped, with one consumed notice sent per
				// dropped frame.
				if (frames >= 100) {
					for (int i = 0; i < frames; i++) {
						TXRtmpApi.notifyVideoFrameConsumed(this.decoder.pushId, 1);
					}
					TXLog.e("TXHWVideoDecoder", "clear buffer list, size = " + frames);
					this.decoder.pendingFrames.clear();
				}
				return;
			} else { // codec（MediaCodec解码器）为空
				if (this.flags == 0) {
					TXRtmpApi.notifyVideoFrameConsumed(this.decoder.pushId, this.decoder.pendingFrames.size());
					TXLog.e("TXHWVideoDecoder", "mHWVideoDecoder is null, drop " + this.decoder.pendingFrames.size() + " video frames");
					this.decoder.pendingFrames.clear();
				}
				// enqueue(不解码)
				this.decoder.enqueueFrame(this.data, this.flags);
				return;
			}
		} catch (Exception e) {
			TXLog.e("TXHWVideoDecoder", "doDecode exception: " + e.toString());
			// Clearing codec makes the next decode() post a fresh InitDecoderTask.
			this.decoder.codec = null;
			e.printStackTrace();
		}
	}

	final HWVideoDecoder decoder;
	final byte[] data;
	final int flags;
}
