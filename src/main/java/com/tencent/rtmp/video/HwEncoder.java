/*
 * Wraps an Android MediaCodec H.264 encoder that takes its input through a Surface and drains its
 * output on its own thread. startEncoding or startEncodingWithListener stores the config and
 * starts an EncoderWorker, then blocks on encodeLock until the worker has set up the codec, and
 * returns the input Surface (null if setup failed). setOutputListener, setBitrate, updateConfig
 * and stopEncoding only queue tasks in pendingTasks, and the worker runs them one at a time
 * between output dequeues. While publishing, each encoded frame goes to TXRtmpApi with a derived
 * PTS and DTS; otherwise it goes to outputListener. Timestamps queued by addTimestamp supply the
 * PTS, and the worker tears the codec down when it exits.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.LinkedList;

public class HwEncoder {
   static final String TAG = HwEncoder.class.getSimpleName();
   MediaCodec codec = null;
   /**
    * Format the codec is configured with; replaced by the codec's output format on
    * INFO_OUTPUT_FORMAT_CHANGED and cleared when the worker exits.
    */
   MediaFormat format = null;
   HwEncoder.EncoderWorker worker = null;
   private Thread workerThread = null;
   private Surface inputSurface = null;
   /**
    * Settings for the current session, read by the worker for size, bitrate, fps and GOP.
    */
   PushConfig.PushConfigSnapshot config = null;
   /**
    * Held by the starting caller while it waits and by the worker while it sets up the codec, so
    * the worker's notify can only come after the caller is already waiting.
    */
   private Object encodeLock;
   /**
    * Guards pendingTasks between callers that queue tasks and the worker that takes them.
    */
   private Object taskLock;
   private LinkedList<Runnable> pendingTasks;
   TXRtmpApi.VideoEncoderListener outputListener;
   /**
    * True when the encoder's output format changed while no listener was set to receive it.
    */
   boolean formatChanged;
   /**
    * Capture timestamps in nanoseconds, queued by addTimestamp and consumed first in, first out,
    * one per encoded frame; guarded by this object's monitor.
    */
   private ArrayDeque<Long> timestamps;
   /**
    * Last PTS handed out, used to keep each PTS strictly above the one before it.
    */
   private long lastPts;

   public HwEncoder() {
      this.encodeLock = new Object();
      this.taskLock = new Object();
      this.pendingTasks = new LinkedList<>();
      this.outputListener = null;
      this.formatChanged = false;
      this.timestamps = new ArrayDeque<>(10);
      this.lastPts = 0L;
   }

   /**
    * Nothing runs here: the worker takes at most one task per loop pass, and each pass can block
    * up to 50 ms in dequeueOutputBuffer, so a task queued behind others may wait several passes.
    * Tasks queued while no worker is running stay in the list until a worker runs or clears them.
    */
   private void enqueueTask(Runnable runnable) {
      synchronized (this.taskLock) {
         if (this.pendingTasks != null) {
            this.pendingTasks.add(runnable);
         }

      }
   }

   public final void setOutputListener(TXRtmpApi.VideoEncoderListener listener) {
        this.enqueueTask(new SetOutputListenerTask(this, listener));
   }

   /**
    * True only on Lollipop or later when the first encoder that lists video/avc advertises Main,
    * Extended or one of the High profiles; an encoder with only Baseline yields false.
    */
   public static boolean isSupported() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         return false;
      } 
         MediaCodecInfo encoder = findEncoder("video/avc");
         MediaCodecInfo.CodecCapabilities encodeCap = encoder.getCapabilitiesForType("video/avc");
         for (MediaCodecInfo.CodecProfileLevel level : encodeCap.profileLevels) {
            if (level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444 || level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422 || level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10 || level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh || level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileExtended || level.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain) {
               return true;
            }
         }
         return false;
   }

   public synchronized final void addTimestamp(long stamp) {
      this.timestamps.add(stamp);
   }

   /**
    * Returns 0 for an empty queue, which the worker takes as a signal to use the current time.
    */
   private synchronized long pollTimestamp() {
      Long stamp = this.timestamps.poll();
      return stamp == null ? 0L : stamp;
   }

   /**
    * Blocks the caller until the worker has finished codec setup, whether or not it succeeded.
    * Because the worker's run first synchronizes on encodeLock, it cannot reach notify until
    * wait() here has released the lock. When startWorker declines (API below 18, null config, or a
    * codec already present), nothing is waited for and the current inputSurface, possibly null, is
    * returned.
    */
   public final Surface startEncoding(PushConfig.PushConfigSnapshot config) {
      synchronized (this.encodeLock) {
         try {
            // wait for the worker to finish creating the encoder
            if (this.startWorker(config)) {
               this.encodeLock.wait();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      return this.inputSurface;
   }

   /**
    * Same handshake as startEncoding, but outputListener is set before the worker starts, so the
    * listener is in place from the first output, including the first format change.
    */
   public final Surface startEncodingWithListener(PushConfig.PushConfigSnapshot config, TXRtmpApi.VideoEncoderListener outputListener) {
      synchronized (this.encodeLock) {
         try {
            this.outputListener = outputListener;
            if (this.startWorker(config)) {
               this.encodeLock.wait();
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      return this.inputSurface;
   }

   /**
    * Returns the first codec in MediaCodecList order that is an encoder and lists the MIME type,
    * compared without regard to case; null when none matches.
    */
   private static MediaCodecInfo findEncoder(String mimeType) {
      int numCodecs = MediaCodecList.getCodecCount();

      for(int i = 0; i < numCodecs; ++i) {
         MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
         if (codecInfo.isEncoder()) {
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
               if (type.equalsIgnoreCase(mimeType)) {
                  return codecInfo;
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns true only when a new worker thread was started, which tells the caller a notify will
    * follow. A non-null codec means an encoder is already running, so a second start is refused.
    */
   private boolean startWorker(PushConfig.PushConfigSnapshot config) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
         return false;
      } 
         if (config == null) {
            return false;
         }
         if (this.codec != null) {
            return false;
         }
         this.config = config.copy();
         // Reset so a flag left over from an earlier session is not taken as a pending format
         // change.
         this.formatChanged = false;
         this.worker = new EncoderWorker();
         this.workerThread = new Thread(this.worker, "HW264EncoderSurface");
         this.workerThread.start();
         return true;
   }

   public final void stopEncoding() {
        this.enqueueTask(new StopEncodingTask(this));
   }

   public final void setBitrate(final int bitrate) {
        this.enqueueTask(new SetBitrateTask(this, bitrate));
   }

   public final void updateConfig(final PushConfig.PushConfigSnapshot config) {
        this.enqueueTask(new UpdateConfigTask(this, config));
   }

   public final Surface getInputSurface() {
      return this.inputSurface;
   }

   /**
    * Sets up the codec and then drains it for one session; once stopped is true, the loop ends at
    * its next check and the failure report is suppressed.
    */
   final class EncoderWorker implements Runnable {
      public boolean stopped = false;

      public final void run() {
         ByteBuffer[] outputBuffers = null;
         // Records setup progress for the error log and cleanup: 1 before the codec exists, 2
         // after creation, 3 after configure, 4 after createInputSurface, 5 after start, 6 after
         // getOutputBuffers.
         int createStep = 1;
         synchronized (HwEncoder.this.encodeLock) {
            try {
               HwEncoder.this.format = null;
               HwEncoder.this.format = MediaFormat.createVideoFormat("video/avc", HwEncoder.this.config.width, HwEncoder.this.config.height);
               // Shifting videoBitrate left by 10 multiplies it by 1024; for example, 800 gives
               // 819,200 bits per second.
               HwEncoder.this.format.setInteger("bitrate", HwEncoder.this.config.videoBitrate << 10);
               HwEncoder.this.format.setInteger("frame-rate", HwEncoder.this.config.fps);
               HwEncoder.this.format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
               // gop is passed as the key-frame interval, which MediaFormat reads in seconds.
               HwEncoder.this.format.setInteger("i-frame-interval", HwEncoder.this.config.gop);
               Bundle policy = new Bundle();
               String encodeType = "Default";
               String encodeProfile = "base";
               int baseProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
               // Bitrate mode, level, color range, complexity and profile are set only on Lollipop
               // or later, because the capability queries need that API level.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  MediaCodecInfo encoder = HwEncoder.findEncoder("video/avc");
                  MediaCodecInfo.CodecCapabilities encodeCap = encoder.getCapabilitiesForType("video/avc");
                  MediaCodecInfo.EncoderCapabilities eCaps = encodeCap.getEncoderCapabilities();
                  // VBR is used only when it is both requested and supported; otherwise CBR is
                  // set, so encodeType always names the mode actually applied.
                  if (HwEncoder.this.config.useVbr && eCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                     HwEncoder.this.format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                     encodeType = "VBR";
                  } else {
                     HwEncoder.this.format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                     encodeType = "CBR";
                  }

                  HwEncoder.this.format.setInteger("level", MediaCodecInfo.CodecProfileLevel.AVCLevel32);
                  HwEncoder.this.format.setInteger("color-range", MediaFormat.COLOR_RANGE_FULL);
                  Range<Integer> complexity = eCaps.getComplexityRange();
                  // clamp keeps the requested complexity of 5 inside the encoder's range; for
                  // example, a range of 0..3 gives 3.
                  HwEncoder.this.format.setInteger("complexity", complexity.clamp(5));
                  if (HwEncoder.this.config.highProfile) {
                     // pick the highest H.264 profile the encoder reports
                     int maxProfile = 0;

                     // maxProfile ranks the choice made so far (High422 6, High10 5, High 4,
                     // Extended 3, Main 2, Baseline 1), so a later, lower entry cannot override a
                     // higher one, while High444 wins at once and ends the scan. Entries Baseline,
                     // Main, High end at High; entries High, Main stay at High because Main needs
                     // maxProfile below 2.
                     for (MediaCodecInfo.CodecProfileLevel sCaps : encodeCap.profileLevels) {
                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444);
                           encodeProfile = "high444";
                           break;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422 && maxProfile < 6) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422);
                           encodeProfile = "high422";
                           maxProfile = 6;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10 && maxProfile < 5) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10);
                           encodeProfile = "high10";
                           maxProfile = 5;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh && maxProfile < 4) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                           encodeProfile = "high";
                           maxProfile = 4;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileExtended && maxProfile < 3) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileExtended);
                           encodeProfile = "Extended";
                           maxProfile = 3;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileMain && maxProfile < 2) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
                           encodeProfile = "main";
                           maxProfile = 2;
                        }

                        if (sCaps.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline && maxProfile <= 0) {
                           baseProfile = sCaps.profile;
                           HwEncoder.this.format.setInteger("profile", MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                           encodeProfile = "baseline";
                           maxProfile = 1;
                        }
                     }
                  }
               }

               Log.d("VideoEncodeType", Build.MANUFACTURER + "|" + Build.MODEL + "\nAPI:" + Build.VERSION.SDK_INT + "\nEncodeType:" + encodeType + "\nProfile:" + encodeProfile);
               policy.putString("EVT_DESCRIPTION", "启动硬编");
               policy.putInt("EVT_PARAM1", 1);
               // baseProfile stays Baseline unless the profile scan picked another profile.
               policy.putInt("EVT_PARAM2", baseProfile);
               TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1008, policy);
               HwEncoder.this.codec = MediaCodec.createEncoderByType("video/avc");
               ++createStep;
               // createInputSurface must come after configure and before start.
               HwEncoder.this.codec.configure(HwEncoder.this.format, (Surface)null, (MediaCrypto)null, MediaCodec.CONFIGURE_FLAG_ENCODE);
               ++createStep;
               HwEncoder.this.inputSurface = HwEncoder.this.codec.createInputSurface();
               ++createStep;
               HwEncoder.this.codec.start();
               ++createStep;
               outputBuffers = HwEncoder.this.codec.getOutputBuffers();
               ++createStep;
            } catch (Exception e) {
               e.printStackTrace();
               TXLog.e(HwEncoder.TAG, "createEncoderByType error[" + createStep + "] : " + e.toString());
               // stop() is called only when start() got through (createStep 5 or more); earlier
               // failures go straight to release.
               if (createStep >= 5 && HwEncoder.this.codec != null) {
                  HwEncoder.this.codec.stop();
               }

               if (HwEncoder.this.codec != null) {
                  HwEncoder.this.codec.release();
               }

               HwEncoder.this.codec = null;
               if (HwEncoder.this.inputSurface != null) {
                  HwEncoder.this.inputSurface.release();
               }

               HwEncoder.this.inputSurface = null;
               outputBuffers = null;
            }

             // Notifies on both success and failure so the blocked caller always wakes; after a
             // failure it finds inputSurface null.
             HwEncoder.this.encodeLock.notify();

         }

         // All three are set only when every setup step succeeded, so this chooses between the
         // drain loop and the failure path.
         if (HwEncoder.this.codec != null && outputBuffers != null && HwEncoder.this.inputSurface != null) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            TXRtmpApi.setVideoPixel(HwEncoder.this.config.width, HwEncoder.this.config.height);
            boolean eosReceived = false;
            boolean bEncFailed = false;
            // Running count of key frames in this session, passed along with each sent frame.
            int keyFrameQueueSize = 0;
            byte[] configData = null;
            // Frames sent since the last key frame; reset to 0 on a key frame and read before it
            // is incremented, so a key frame is sent with 0.
            int frameCount = 0;
            boolean keyFrameFound = false;
            int fpsCounter = 0;
            // Time of the last frame-rate report, in milliseconds.
            long lastFpsTime = 0L;
            long startTick = 0L;

            while(true) {
               // run at most one queued task per iteration
               Runnable task = null;
               synchronized(HwEncoder.this.taskLock) {
                  if (HwEncoder.this.pendingTasks != null && !HwEncoder.this.pendingTasks.isEmpty()) {
                     task = HwEncoder.this.pendingTasks.removeFirst();
                  }
               }
               if (task != null) {
                  task.run();
               }

               // Checked after a task has run, so a change to stopped made by that task takes
               // effect before the next dequeue.
               if (eosReceived || this.stopped) {
                  break;
               }

               int encoderStatus;
               try {
                  // Waits up to 50,000 microseconds (50 ms) for output, which also bounds how long
                  // a queued task waits for its turn.
                  encoderStatus = HwEncoder.this.codec.dequeueOutputBuffer(bufferInfo, 50000L);
               } catch (IllegalStateException e) {
                  e.printStackTrace();
                  TXLog.e(HwEncoder.TAG, "dequeueOutputBuffer error:" + e);
                  bEncFailed = true;
                  break;
               }

               // No output is ready yet.
               if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                  continue;
               }

               // The old array must not be indexed after this.
               if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                  outputBuffers = HwEncoder.this.codec.getOutputBuffers();
                  continue;
               }

               // With no listener yet, formatChanged records that the change was not delivered.
               if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                  HwEncoder.this.format = HwEncoder.this.codec.getOutputFormat();
                  if (HwEncoder.this.format != null) {
                     TXLog.d(HwEncoder.TAG, "New format " + HwEncoder.this.format);
                  }

                  TXLog.w(HwEncoder.TAG, "record:encoder format change listener:" + HwEncoder.this.outputListener);
                  if (HwEncoder.this.outputListener != null) {
                     HwEncoder.this.outputListener.onFormatChanged(0, HwEncoder.this.format);
                  } else {
                     HwEncoder.this.formatChanged = true;
                  }
                  continue;
               }

               // Any other negative status is unexpected and ends the session as a failure.
               if (encoderStatus < 0) {
                  bEncFailed = true;
                  break;
               }

               // The index is valid only against the array from the latest getOutputBuffers call.
               ByteBuffer outputBuffer = outputBuffers[encoderStatus];
               if (outputBuffer == null) {
                  TXLog.e(HwEncoder.TAG, "============It's NULL. BREAK! dequeueOutputBuffer encoderStatus:" + encoderStatus + " =============");
                  bEncFailed = true;
                  break;
               }

               // The encoded bytes are copied out so the codec buffer can be released while
               // outputData is still in use.
               byte[] outputData = new byte[bufferInfo.size];
               outputBuffer.position(bufferInfo.offset);
               outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
               outputBuffer.get(outputData, 0, bufferInfo.size);
               int nFrameSize = outputData.length;
               boolean startCodeFound = false;
               // skip leading zero padding up to the first 00 00 00 01 start code
               if (bufferInfo.size > 5 && outputData[0] == 0 && outputData[1] == 0 && outputData[2] == 0 && outputData[3] == 0 && outputData[4] == 0 && outputData[5] == 0) {
                  int startIndex;

                  // The scan starts at index 3 and stops 4 bytes before the end so startIndex + 3
                  // stays in bounds. Seven zero bytes followed by 01 match at startIndex 4, and
                  // the frame shrinks by 4 bytes so it starts at 00 00 00 01. With no start code
                  // found, the data is kept unchanged.
                  for(startIndex = 3; startIndex < outputData.length - 4; ++startIndex) {
                     if (outputData[startIndex] == 0 && outputData[startIndex + 1] == 0 && outputData[startIndex + 2] == 0 && outputData[startIndex + 3] == 1) {
                        startCodeFound = true;
                        nFrameSize -= startIndex;
                        break;
                     }
                  }

                  if (startCodeFound) {
                     byte[] outputTemp = new byte[nFrameSize];
                     System.arraycopy(outputData, startIndex, outputTemp, 0, outputTemp.length);
                     outputData = outputTemp;
                  }
               }

               // An empty buffer is treated as the end of the stream; the loop exits at its next
               // check.
               if (bufferInfo.size == 0) {
                  try {
                     HwEncoder.this.codec.releaseOutputBuffer(encoderStatus, false);
                  } catch (IllegalStateException e) {
                     e.printStackTrace();
                  }

                  eosReceived = true;
               } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                  // Codec config output (SPS/PPS for H.264) is stored rather than sent, reusing
                  // the array when the length matches, so it can be put in front of each later key
                  // frame.
                  if (configData == null || configData.length != outputData.length) {
                     configData = new byte[outputData.length];
                  }

                  System.arraycopy(outputData, 0, configData, 0, outputData.length);
                  HwEncoder.this.codec.releaseOutputBuffer(encoderStatus, false);
               } else {
                  boolean bNotKeyFrame = true;
                  // A key frame goes out as the stored config data followed by the frame.
                  if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                     ++keyFrameQueueSize;
                     bNotKeyFrame = false;
                     byte[] keyFrameData = new byte[configData.length + outputData.length];
                     System.arraycopy(configData, 0, keyFrameData, 0, configData.length);
                     System.arraycopy(outputData, 0, keyFrameData, configData.length, outputData.length);
                     outputData = keyFrameData;
                     frameCount = 0;
                  }

                  // PTS in nanoseconds: the next queued capture time, or now if none is queued;
                  // raised above lastPts, then capped at the codec's presentationTimeUs converted
                  // to ns. With lastPts 4,000,000, a polled 3,900,000 becomes 4,000,001, and a
                  // presentationTimeUs of 3,950 then caps it at 3,950,000.
                  long pts = HwEncoder.this.pollTimestamp();
                  if (pts == 0L) {
                     pts = System.nanoTime();
                  }

                  if (pts <= HwEncoder.this.lastPts) {
                     pts = HwEncoder.this.lastPts + 1L;
                  }

                  if (pts > bufferInfo.presentationTimeUs * 1000L) {
                     pts = bufferInfo.presentationTimeUs * 1000L;
                  }

                  HwEncoder.this.lastPts = pts;
                  // While publishing, frames go to TXRtmpApi; otherwise the raw codec buffer goes
                  // to outputListener, if one is set.
                  if (TXRtmpApi.isPublishing()) {
                     long nanoTime;
                     long ptsWhitStart;
                     // startTick is fetched once per session, on the first frame handled while
                     // publishing.
                     if (startTick == 0L) {
                        startTick = TXRtmpApi.getStartTick(System.nanoTime());
                     }

                     // Dividing nanoseconds by 1000 twice gives milliseconds.
                     nanoTime = System.nanoTime();
                     nanoTime /= 1000L;
                     nanoTime /= 1000L;
                     ++fpsCounter;
                     // Each span of more than 2000 ms reports count * 1000 / elapsed ms; for
                     // example, 50 frames over 2,010 ms gives 24.
                     if (nanoTime > lastFpsTime + 2000L) {
                        ptsWhitStart = nanoTime - lastFpsTime;
                        TXRtmpApi.setVideoEncFPS((int)((long)(fpsCounter * 1000) / ptsWhitStart));
                        lastFpsTime = nanoTime;
                        fpsCounter = 0;
                     }

                     // Sending starts at the first key frame; frames before it in the session are
                     // skipped.
                     if (keyFrameFound || !bNotKeyFrame) {
                        keyFrameFound = true;
                     }

                     if (keyFrameFound) {
                        // PTS and DTS are sent in milliseconds relative to startTick: pts and
                        // startTick are in ns and divided by 1,000,000, presentationTimeUs is in
                        // µs and divided by 1000. The second argument is 0 for a key frame and 1
                        // otherwise.
                        ptsWhitStart = (pts - startTick) / 1000L / 1000L;
                        long dts = bufferInfo.presentationTimeUs / 1000L;
                        dts -= startTick / 1000L / 1000L;
                        TXRtmpApi.sendVideoWithH264DataWithPTS(outputData, bNotKeyFrame ? 1 : 0, keyFrameQueueSize, frameCount++, ptsWhitStart, dts);
                     }
                  } else if (HwEncoder.this.outputListener != null) {
                     // get() moved the buffer's position, so it is reset to the offset; the limit
                     // still ends at offset + size. The listener receives the untrimmed codec
                     // bytes, without the config prefix.
                     outputBuffer.position(bufferInfo.offset);
                     HwEncoder.this.outputListener.onEncodedData(0, outputBuffer, bufferInfo);
                  }

                  if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                     eosReceived = true;
                  }

                  // A failed release ends the session as a failure.
                  try {
                     HwEncoder.this.codec.releaseOutputBuffer(encoderStatus, false);
                  } catch (IllegalStateException e) {
                     e.printStackTrace();
                     TXLog.e(HwEncoder.TAG, "releaseOutputBuffer error:" + e);
                     bEncFailed = true;
                     break;
                  }
               }
            }

            TXLog.w(HwEncoder.TAG, "exit hw264 encode thread!!! + bEncFailed:" + bEncFailed);
            // Leftover tasks are dropped here rather than carried into a later session.
            synchronized(HwEncoder.this.taskLock) {
               if (HwEncoder.this.pendingTasks != null) {
                  HwEncoder.this.pendingTasks.clear();
               }
            }

            try {
               // stop and release share one try, so if stop throws, release is skipped and the
               // reference is still cleared.
               if (HwEncoder.this.codec != null) {
                  HwEncoder.this.codec.stop();
                  HwEncoder.this.codec.release();
               }

               HwEncoder.this.codec = null;
            } catch (IllegalStateException e) {
               e.printStackTrace();
               TXLog.w(HwEncoder.TAG, "mediacodec stop error:" + e);
               HwEncoder.this.codec = null;
            } 


            if (HwEncoder.this.inputSurface != null) {
               HwEncoder.this.inputSurface.release();
            }

            HwEncoder.this.inputSurface = null;
            HwEncoder.this.format = null;
            HwEncoder.this.workerThread = null;
            // The failure event and report are raised only when the loop broke on an error and
            // stopped was not set.
            if (!this.stopped && bEncFailed) {
               Bundle policy = new Bundle();
               policy.putString("EVT_DESCRIPTION", "硬编失败");
               policy.putLong("EVT_TIME", System.currentTimeMillis());
               TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1303, policy);
               TXRtmpApi.reportEvt40003(2006, "Android HW encode failed", " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " Width:" + HwEncoder.this.config.width + " Height:" + HwEncoder.this.config.height + " videoBitRate:" + HwEncoder.this.config.videoBitrate + "kbps FPS:" + HwEncoder.this.config.fps + " GOP:" + HwEncoder.this.config.gop);
            }
         } else {
            TXLog.e(HwEncoder.TAG, "EncoderWorker return when create encoder error[" + createStep + "]");
            // Setup failed: queued tasks are dropped and the thread ends without entering the
            // drain loop.
            synchronized(HwEncoder.this.taskLock) {
               if (HwEncoder.this.pendingTasks != null) {
                  HwEncoder.this.pendingTasks.clear();
               }
            }
         }

      }
   }
}
