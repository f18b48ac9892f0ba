/*
 * Rings and vibrates for an incoming call through a lazily created singleton. It loops the default
 * ringtone on the ring stream and runs a repeating vibration pattern. start and stop work as a
 * pair: isStarted blocks a second start until stop clears it. Each stop helper releases its
 * resource and nulls the field, so the next init creates a new one.
 */
package com.quaviro.sled.call;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.quaviro.sled.BaseApplication;

import java.io.IOException;

public class ChatCallWakeUp {
    private static ChatCallWakeUp instance;
    protected boolean isStarted = false;
    protected MediaPlayer mediaPlayer;
    protected Vibrator vibrator;

    public static ChatCallWakeUp getInstance(){
        if(instance == null)
            instance = new ChatCallWakeUp();
        return instance;
    }

    /**
     * Does nothing while already started. The old player and vibrator are released first because
     * each init returns early when its field is still set. Failures are only logged, and isStarted
     * stays true, so further starts do nothing until stop.
     */
    public void start(Activity activity){
        if(isStarted)
            return;
        isStarted = true;
        try {
            stopMediaPlayer();
            initMeidaPlayer(activity);
            mediaPlayer.prepare();
            mediaPlayer.start();

            stopVibrator();
            initVibrator();
            // The pattern alternates off and on times, starting with off: wait 2 s, vibrate 1 s,
            // wait 3 s, vibrate 1 s. Repeat index 2 then loops the last pair (3 s off, 1 s on)
            // until cancel.
            long[] pattern = {2000, 1000, 3000, 1000};
            vibrator.vibrate(pattern, 2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stop(){
        isStarted = false;
        stopMediaPlayer();
        stopVibrator();
    }

    protected void initMeidaPlayer(Activity activity) throws IOException {
        if(mediaPlayer != null)
            return;
        // Links the activity's volume keys to the ring stream, skipped when the activity is
        // finishing or destroyed.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed())
            activity.setVolumeControlStream(AudioManager.STREAM_RING);
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(BaseApplication.Instance, alert);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        // Loops until stopMediaPlayer stops and releases the player.
        mediaPlayer.setLooping(true);

    }

    protected void stopMediaPlayer(){
        if(mediaPlayer == null)
            return;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    protected void initVibrator(){
        if(vibrator != null)
            return;
        vibrator = (Vibrator) BaseApplication.Instance.getSystemService(BaseApplication.Instance.VIBRATOR_SERVICE);
    }

    protected void stopVibrator(){
        if(vibrator == null)
            return;
        vibrator.cancel();
        vibrator = null;
    }
}
