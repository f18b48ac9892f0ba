/*
 * Wraps an Android MediaCodec that decodes H.264 or HEVC frames onto a Surface. The public methods
 * only post Runnable tasks to a single HandlerThread, and those tasks call initDecoder,
 * enqueueFrame, decodeBuffered and releaseDecoder in posting order. These methods share the codec,
 * pendingFrames, queuedFrames and timing fields on that thread. Frames wait in pendingFrames and
 * are fed to the codec one per decodeBuffered call. Each rendered, dropped or released frame is
 * reported through notifyVideoFrameConsumed, and output timing drives stall events and resolution
 * notices.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.VideoResolutionReporter;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class HWVideoDecoder {
	private HandlerThread handlerThread;
	private Handler handler = null;
	/**
	 * Reused for every dequeueOutputBuffer call; only its flags are read after a frame is
	 * rendered.
	 */
	MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	String pushId;
	MediaCodec codec = null;
	String mimeType = "video/avc";
	/**
	 * A value of 1 selects video/hevc when any listed codec supports it; any other value selects
	 * video/avc.
	 */
	int codecType = 0;
	int width = 0;
	int height = 0;
	/**
	 * Wall-clock millis of the last rendered frame. A value of 0 means no frame has been rendered
	 * since the last release, and it gates first-frame reporting and stall checks.
	 */
	long lastFrameTime = 0L;
	/**
	 * Millis of the last stall event, or of the first rendered frame. While this is 0, no stall
	 * event is raised.
	 */
	long lastBlockTime = 0L;
	/**
	 * Lets the resolution be reported at most once per codec lifetime; releaseDecoder sets it back
	 * to true.
	 */
	boolean needResolutionNotify = true;
	/**
	 * Stays false until a frame with flags 0 arrives; frames with other flags are dropped before
	 * that.
	 */
	boolean keyFrameReceived = false;
	Surface surface = null;
	/**
	 * Compressed frames waiting for a codec input buffer, with the oldest at index 0.
	 */
	ArrayList<byte[]> pendingFrames = new ArrayList<>();
	/**
	 * Limits start-failure events to one. It is set after a successful start and cleared when the
	 * surface or codec type changes.
	 */
	boolean hevcErrorReported = false;
	/**
	 * Frames accepted by the codec but not yet rendered; releaseDecoder adds them to the count of
	 * frames reported as consumed.
	 */
	int queuedFrames = 0;

	/**
	 * Builds and starts a codec from mimeType, width, height and surface. It returns early when a
	 * codec already exists or no surface is set, so repeated InitDecoderTask posts do nothing
	 * while a codec runs.
	 */
	void initDecoder() {
		try {
			if ((this.codec != null) || (this.surface == null)) {
				TXLog.e("TXHWVideoDecoder", "init decoder error, can not init for decoder=" + this.codec + ",surface=" + this.surface);
				return;
			}
			if (1 == this.codecType) {
				if (isHevcSupported()) {
					this.mimeType = "video/hevc";
					TXLog.w("TXHWVideoDecoder", "support vide/hevc");
				} else {
					TXLog.w("TXHWVideoDecoder", "not support video/hevc");
					// When HEVC is missing, this reports it once, and creation then proceeds with
					// whatever mimeType was last set.
					if ((!this.hevcErrorReported) && (this.pushId != null)) {
						this.hevcErrorReported = true;
						Bundle bundle = new Bundle();
						bundle.putString("EVT_DESCRIPTION", "step3：Hevc硬解启动失败");
						TXRtmpApi.onPushEvent(this.pushId, false, 2109, bundle);
					}
				}
			} else {
				this.mimeType = "video/avc";
			}
			MediaFormat format = MediaFormat.createVideoFormat(this.mimeType, this.width, this.height);
			this.codec = MediaCodec.createDecoderByType(this.mimeType);
			this.codec.configure(format, this.surface, null, 0);
			TXLog.w("TXHWVideoDecoder", "config decoder sucess");
			// Frames stretch to the surface.
			this.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
			TXLog.w("TXHWVideoDecoder", "set decoder scalingmod sucess");
			this.codec.start();
			TXLog.w("TXHWVideoDecoder", "vrender start decoder sucess");
			// Marks the error as reported, so failed starts after this raise no event until a
			// surface or type change clears the flag.
			this.hevcErrorReported = true;
			return;
		} catch (Exception e) {
			TXLog.e("TXHWVideoDecoder", "vrender init decoder exception: " + e.toString());
			// A failed create, configure or start leaves codec null, so the next decode() posts
			// another InitDecoderTask.
			this.codec = null;
			e.printStackTrace();
			if ((!this.hevcErrorReported) && (this.pushId != null)) {
				this.hevcErrorReported = true;
				Bundle bundle = new Bundle();
				if (1 == this.codecType) {
					bundle.putString("EVT_DESCRIPTION", "step3：Hevc硬解启动失败");
					TXRtmpApi.onPushEvent(this.pushId, false, 2109, bundle);
				} else {
					bundle.putString("EVT_DESCRIPTION", "step3：硬解启动失败，采用软解");
					TXRtmpApi.onPushEvent(this.pushId, false, 2106, bundle);
				}
			}
		}
	}

	/**
	 * Drops every frame, reporting each as consumed, until the first frame with flags 0; from then
	 * on, frames are appended in arrival order.
	 */
	void enqueueFrame(byte[] frame, int flags) {
		if (!this.keyFrameReceived) {
			if (flags != 0) {
				TXLog.e("TXHWVideoDecoder", "vrender Android硬件解码，未收到关键帧");
				TXRtmpApi.notifyVideoFrameConsumed(this.pushId, 1);
				return;
			}
			TXLog.d("TXHWVideoDecoder", "vrender Android硬件解码，收到关键帧");
			this.keyFrameReceived = true;
		}
		this.pendingFrames.add(frame);
	}

	/**
	 * Stops and releases the codec, then reports all queued and pending frames as consumed and
	 * resets keyframe and first-frame state. It does nothing when codec is already null.
	 */
	void releaseDecoder() {
		if (this.codec != null) {
			try {
				this.codec.stop();
				TXLog.w("TXHWVideoDecoder", "stop decoder sucess");
			} catch (Exception e) {
				TXLog.e("TXHWVideoDecoder", "stop decoder Exception: " + e.toString());
				e.printStackTrace();
			} finally {
				try {
					this.codec.release();
					TXLog.w("TXHWVideoDecoder", "release decoder sucess");
				} catch (Exception e) {
					TXLog.e("TXHWVideoDecoder", "release decoder exception: " + e.toString());
					e.printStackTrace();
				} finally {
					this.codec = null;
				}
			}
			this.codec = null;
			this.lastFrameTime = 0L;
			this.needResolutionNotify = true;
			this.keyFrameReceived = false;
			// For example, 3 frames inside the codec plus 5 pending produce a single notice of 8.
			TXRtmpApi.notifyVideoFrameConsumed(this.pushId, this.queuedFrames + this.pendingFrames.size());
			this.queuedFrames = 0;
			this.pendingFrames.clear();
		}
	}

	/*
	 * 解码
	 */
	void decodeBuffered() {
		// Feeds at most one pending frame and takes at most one output buffer per call; DecodeTask
		// repeats the call while the list keeps shrinking.
		if (this.codec == null) {
			TXLog.e("TXHWVideoDecoder", "null decoder");
			return;
		}
		if (this.pendingFrames.isEmpty()) {
			TXLog.e("TXHWVideoDecoder", "empty buffer list");
			return;
		}
		byte[] data = this.pendingFrames.get(0);
		// A null or empty frame is removed without being fed, which still counts as progress for
		// DecodeTask's loop.
		if ((data == null) || (data.length == 0)) {
			TXLog.e("TXHWVideoDecoder", "empty buffer");
			this.pendingFrames.remove(0);
			return;
		}
		// The buffer array is indexed by the id that dequeueInputBuffer returns.
		ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
		if ((inputBuffers == null) || (inputBuffers.length == 0)) {
			TXLog.e("TXHWVideoDecoder", "getInputBuffers failed");
			return;
		}
		int inputBufferId;
		try {
			// Waits up to 10000 microseconds. An exception is mapped to -10000, which skips input,
			// while the output poll below still runs.
			inputBufferId = this.codec.dequeueInputBuffer(10000L);
		} catch (Exception e) {
			TXLog.e("TXHWVideoDecoder", "dequeueInputBuffer Exception!! " + e);
			inputBufferId = -10000;
		}

		// 在Input队列中获取可用的bufferid
		if (inputBufferId >= 0) {
			// fill byte[] data into inputBuffers[inputBufferId]
			inputBuffers[inputBufferId].put(data);
			// 调用queueInputBuffer()传递给解码器进行解码
			this.codec.queueInputBuffer(inputBufferId, 0, data.length, System.nanoTime() / 1000L, 0);

			// A frame leaves the list only after the codec accepts it; otherwise it stays at the
			// head for the next call.
			this.pendingFrames.remove(0);
			this.queuedFrames += 1;
			if (this.lastFrameTime == 0L) {
				TXLog.w("TXHWVideoDecoder", "input buffer available, dequeueInputBuffer index: " + inputBufferId);
			}
		} else {
			TXLog.w("TXHWVideoDecoder", "input buffer not available, dequeueInputBuffer failed");
		}

		// 从Output队列中获取已解码的数据
		int outputBufferId = -10000;
		try {
			// Output is polled even when no input was queued this call, so frames already inside
			// the codec still drain. An exception leaves -10000, which reaches the
			// unexpected-result log at the end.
			outputBufferId = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
		} catch (Exception e) {
			e.printStackTrace();
			TXLog.e("TXHWVideoDecoder", "dequeueOutputBuffer exception!!" + e);
		}
		if (outputBufferId >= 0) {  // 存储了有效数据
			boolean doRender = true;
			// Passing true renders the buffer to the configured surface and hands it back to the
			// codec.
			this.codec.releaseOutputBuffer(outputBufferId, doRender);
			if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				TXLog.d("TXHWVideoDecoder", "output EOS");
			}
			// On the first frame after a release, this reports first-frame decode and stream
			// start. It also reports the resolution unless the format-change branch already did.
			if (this.lastFrameTime == 0L) {
				TXLog.w("TXHWVideoDecoder", "decode first frame sucess");
				TXRtmpApi.reportDecodeFirstIFrameEvt(this.pushId);
				TXRtmpApi.reportVideoStreamBeginEvt(this.pushId);
				if (this.needResolutionNotify) {
					this.needResolutionNotify = false;
					TXRtmpApi.notifyVideoResolution(this.pushId, this.width, this.height);
				}
			}
			long currentTime = System.currentTimeMillis();
			// A stall event needs a gap over 1000 ms since the last frame, over 2000 ms since the
			// last stall, and a non-zero lastBlockTime. For example, with the last frame at 10000,
			// the last stall at 8500 and now at 11200, the gap is 1200 and 11200 > 10500, so a
			// 1200 ms event fires.
			if ((this.lastFrameTime > 0L) && (currentTime > 1000L + this.lastFrameTime) && (currentTime > 2000L + this.lastBlockTime) && (this.lastBlockTime != 0L)) {
				TXLog.e("TXHWVideoDecoder", "frame interval[" + (currentTime - this.lastFrameTime) + "] > 1000");
				Bundle bundle = new Bundle();
				int blockTime = (int) (currentTime - this.lastFrameTime);
				bundle.putString("EVT_DESCRIPTION", "step3：当前视频播放出现卡顿" + (currentTime - this.lastFrameTime) + "ms");
				TXRtmpApi.onPushEvent(this.pushId, false, 2105, bundle);
				this.lastBlockTime = currentTime;
				TXRtmpApi.reportVideoStreamBlockEvt(this.pushId, blockTime);
			}
			// Every gap over 500 ms is reported as block time, separately from the stall event; a
			// 1200 ms gap triggers both reports.
			if ((currentTime > 500L + this.lastFrameTime) && (this.lastFrameTime > 0L)) {
				int blockTime = (int) (currentTime - this.lastFrameTime);
				TXLog.e("TXHWVideoDecoder", "卡顿时长统计: " + blockTime);
				TXRtmpApi.reportVideoStreamBlockTimeEvt(this.pushId, blockTime);
			}
			// The first rendered frame starts the stall window, so no stall event can fire within
			// 2000 ms of it.
			if (this.lastBlockTime == 0L) {
				this.lastBlockTime = currentTime;
			}
			this.lastFrameTime = currentTime;
			if (this.queuedFrames > 0) {
				this.queuedFrames -= 1;
			}
			TXRtmpApi.notifyVideoFrameConsumed(this.pushId, 1);
			return;
		}
		// Try-again and buffers-changed results need no action, because the next call polls again.
		if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
			TXLog.d("TXHWVideoDecoder", "no output from decoder available");
			return;
		}
		if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			TXLog.d("TXHWVideoDecoder", "decoder output buffers changed");
			return;
		}
		if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat outputFormat = this.codec.getOutputFormat();
			TXLog.d("TXHWVideoDecoder", "decoder output format changed: " + outputFormat);

			// The visible size comes from the crop rectangle, which includes both edges, capped by
			// the buffer size. For example, crop-left 0, crop-right 1279, crop-top 0 and
			// crop-bottom 719 give 1280x720.
			int cropRight = outputFormat.getInteger("crop-right");
			int cropLeft = outputFormat.getInteger("crop-left");
			int w = Math.abs(cropRight - cropLeft) + 1;
			int cropBottom = outputFormat.getInteger("crop-bottom");
			int cropTop = outputFormat.getInteger("crop-top");
			int h = Math.abs(cropBottom - cropTop) + 1;
			int width = outputFormat.getInteger("width");
			int height = outputFormat.getInteger("height");
			w = Math.min(w, width);
			h = Math.min(h, height);
			// A changed size goes to VideoResolutionReporter without clearing
			// needResolutionNotify; an unchanged size goes to notifyVideoResolution at most once.
			if ((w != this.width) || (h != this.height)) {
				this.width = w;
				this.height = h;
				VideoResolutionReporter.onResolutionChanged(this.pushId, w, h);
				return;
			} else {
				if (this.needResolutionNotify) {
					this.needResolutionNotify = false;
					TXRtmpApi.notifyVideoResolution(this.pushId, w, h);
				}
				return;
			}
		}
		TXLog.e("TXHWVideoDecoder", "unexpected result from decoder.dequeueOutputBuffer: " + outputBufferId);
	}

	/**
	 * Starts the decoder thread with a default size of 1280x720 and posts an InitDecoderTask,
	 * which returns early until a surface is set.
	 */
	public HWVideoDecoder() {
		try {
			this.surface = null;
			this.width = 1280;
			this.height = 720;
			this.handlerThread = new HandlerThread("TXHWVideoDecoder");
			this.handlerThread.start();
			TXLog.w("TXHWVideoDecoder", "create decoder thread");
			this.handler = new Handler(this.handlerThread.getLooper());
			this.hevcErrorReported = false;
			postInitDecoder();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted like every other state change, so it runs after the tasks already queued.
	 */
	public final void setPushId(String pushId) {
		this.handler.post(new SetPushIdTask(this, pushId));
	}

	private void postInitDecoder() {
		this.handler.post(new InitDecoderTask(this));
	}

	/**
	 * Releases the codec and then quits the looper; anything posted after the quit never runs.
	 */
	public final void release() {
		this.handler.post(new ReleaseDecoderTask(this));
		this.handler.post(new QuitDecoderThreadTask(this));
	}

	/**
	 * The given width and height replace the format size before the codec is rebuilt.
	 */
	public final void setSurfaceTexture(SurfaceTexture texture, int width, int height) {
		this.handler.post(new SetSurfaceTextureTask(this, width, height, texture));
	}

	public final void setSurface(Surface surface) {
		this.handler.post(new SetSurfaceTask(this, surface));
	}

	public final void resetBlockTime() {
		this.handler.post(new ResetBlockTimeTask(this));
	}

	/**
	 * Reads codecType and codec on the caller's thread. A type change posts a restart ahead of the
	 * frame, and a null codec posts an init, so the DecodeTask that follows sees a new codec if
	 * creation succeeds.
	 */
	public final void decode(int codecType, byte[] data, int flags) {
		if (this.codecType != codecType) {
			this.codecType = codecType;
			this.handler.post(new RestartDecoderTask(this));
		} else if (this.codec == null) {
			postInitDecoder();
		}
		this.handler.post(new DecodeTask(this, data, flags));
	}

	/**
	 * Any codec listing an HEVC type counts, encoders included, since ALL_CODECS lists them all.
	 */
	static boolean isHevcSupported() {
		// getCodecInfos needs Lollipop; older releases use the indexed static list, and both
		// branches match any type containing video/hevc.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
			MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
			for (MediaCodecInfo mediaCodecInfo : codecInfos) {
				String[] supportedTypes = mediaCodecInfo.getSupportedTypes();
				for (String type : supportedTypes) {
					if (type.contains("video/hevc")) {
						Log.e("TXHWVideoDecoder", "video/hevc MediaCodecInfo: " + mediaCodecInfo.getName());
						return true;
					}
				}
			}
		} else {
			int codecCount = MediaCodecList.getCodecCount();
			for (int n = 0; n < codecCount; n++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(n);
				String[] supportedTypes = codecInfo.getSupportedTypes();
				for (String type : supportedTypes) {
					if (type.contains("video/hevc")) {
						Log.e("TXHWVideoDecoder", "video/hevc MediaCodecInfo: " + codecInfo.getName());
						return true;
					}
				}
			}
		}
		return false;
	}
}
