/*
 * start ends any running recording first, then configures the MediaRecorder in the order its API
 * requires: source, output format, encoder and file, before prepare and start. A task on the main
 * looper samples the peak amplitude every 100 ms. stop removes that task before releasing the
 * recorder, and the task also quits on its own when it finds recorder null.
 */
package com.quaviro.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Records the microphone to an AMR file and reports the volume (0..1) every 100 ms while recording.
 */
public class VoiceRecorder {

    public interface VolumeChangeListener {
        void onChanged(float value);
    }

    private static final int VOLUME_INTERVAL = 100;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private VolumeChangeListener volumeChangeListener;

    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            // The task copies the field once, so a stop on another thread between the null check
            // and getMaxAmplitude cannot leave it reading null.
            MediaRecorder current = recorder;
            if (current == null)
                return;
            if (volumeChangeListener != null)
                volumeChangeListener.onChanged(Math.min(1f, current.getMaxAmplitude() / 32767f));
            handler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    public VoiceRecorder(Context context) {
        this.context = context;
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    public synchronized void start(String savePath) {
        stop();
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(savePath);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            mediaRecorder.release();
            // A failed prepare releases the recorder, leaves the field null and is thrown to the
            // caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
        mediaRecorder.start();
        recorder = mediaRecorder;
        // Polling starts only once recording has begun, and it reschedules itself until stop
        // removes it.
        handler.postDelayed(volumeTask, VOLUME_INTERVAL);
    }

    public synchronized void stop() {
        if (recorder == null)
            return;
        handler.removeCallbacks(volumeTask);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was written
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
    }
}
