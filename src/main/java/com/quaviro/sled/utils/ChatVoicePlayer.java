package com.quaviro.sled.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time. Starting another or stopping ends the current one, and
 * the listener of every played voice hears once that its playing is over, whether it ran to its
 * end or was stopped.
 */
public class ChatVoicePlayer {

    public interface OnVoicePlayCompleteListener {
        void voicePlayComplete(String path);
    }

    private static ChatVoicePlayer instance;

    private MediaPlayer mediaPlayer;
    private String playingPath;
    private OnVoicePlayCompleteListener listener;

    public static synchronized ChatVoicePlayer getInstance() {
        if (instance == null)
            instance = new ChatVoicePlayer();
        return instance;
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null;
    }

    public synchronized void playVoice(final String path, OnVoicePlayCompleteListener listener) throws IOException {
        stopVoice();
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        final MediaPlayer started = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(started);
            }
        });
        mediaPlayer = player;
        playingPath = path;
        this.listener = listener;
        player.start();
    }

    /**
     * Stops the voice that plays, if any.
     */
    public synchronized void stopVoice() {
        if (mediaPlayer != null)
            finish(mediaPlayer);
    }

    private synchronized void finish(MediaPlayer player) {
        if (player != mediaPlayer)
            return;
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // Already stopped at its end.
        }
        player.release();
        mediaPlayer = null;
        OnVoicePlayCompleteListener done = listener;
        String path = playingPath;
        listener = null;
        playingPath = null;
        if (done != null)
            done.voicePlayComplete(path);
    }
}
