// Stand-in for the streaming SDK's TXRtmpApi (the bridge to its native RTMP engine, not runnable
// on a JVM). No RTMP session can be opened here: isPublishing() is false, encoded data has nowhere
// to go, and events, reports and state changes are written to the log.
package com.tencent.rtmp;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import java.nio.ByteBuffer;

public class TXRtmpApi {
    private static final String TAG = "TXRtmpApi";

    public interface FrameAvailableListener {
        void onFrameAvailable();
    }

    public interface SurfaceTextureReadyListener {
        void onSurfaceTextureReady(SurfaceTexture surfaceTexture, int width, int height);
    }

    public interface VideoEncoderListener {
        void onFormatChanged(int streamType, MediaFormat format);

        void onEncodedData(int streamType, ByteBuffer data, MediaCodec.BufferInfo info);
    }

    /** The listener a pusher hands to its hardware encoder. */
    public interface EncodeListener extends VideoEncoderListener {
    }

    public static void onPushEvent(String id, boolean pusher, int event, Bundle params) {
        TXLog.i(TAG, "event " + event + " from " + id + ": " + (params == null ? "" : params.getString("EVT_DESCRIPTION")));
    }

    public static void reportEvt40003(int code, String message, String detail) {
        TXLog.w(TAG, "report " + code + " " + message + detail);
    }

    public static void setVideoCaptureState(boolean capturing) {
        TXLog.i(TAG, "video capture " + (capturing ? "on" : "off"));
    }

    public static void switchCamera(boolean front) {
        TXLog.i(TAG, "camera " + (front ? "front" : "back"));
    }

    public static void setVideoPixel(int width, int height) {
        TXLog.i(TAG, "video pixel " + width + "x" + height);
    }

    public static void setVideoEncFPS(int fps) {
        TXLog.d(TAG, "video encode fps " + fps);
    }

    /** The native engine's version; unknown here. */
    public static int[] getSDKVersion() {
        return null;
    }

    /** No RTMP session exists without the native engine. */
    public static boolean isPublishing() {
        return false;
    }

    /** The publish start in nanoseconds; with no session the first frame's time is the start. */
    public static long getStartTick(long nowNanos) {
        return nowNanos;
    }

    /** With no session there is no connection to send to, so the frame is dropped. */
    public static void sendVideoWithH264DataWithPTS(byte[] data, int frameType, int gopIndex, int frameIndex, long pts, long dts) {
        TXLog.d(TAG, "no RTMP session, dropped " + data.length + " bytes");
    }

    public static void notifyVideoFrameConsumed(String id, int count) {
        TXLog.d(TAG, id + ": " + count + " video frames consumed");
    }

    public static void notifyVideoResolution(String id, int width, int height) {
        TXLog.i(TAG, id + ": video resolution " + width + "x" + height);
    }

    public static void reportDecodeFirstIFrameEvt(String id) {
        TXLog.i(TAG, id + ": first I frame decoded");
    }

    public static void reportVideoStreamBeginEvt(String id) {
        TXLog.i(TAG, id + ": video stream begins");
    }

    public static void reportVideoStreamBlockEvt(String id, long blockMs) {
        TXLog.w(TAG, id + ": video stream blocked " + blockMs + " ms");
    }

    public static void reportVideoStreamBlockTimeEvt(String id, long blockMs) {
        TXLog.w(TAG, id + ": video stream block time " + blockMs + " ms");
    }
}
