/*
 * A process-wide single player that holds at most one MediaPlayer. playVoice stops and releases
 * any current player, then prepares the new file synchronously. The completion callback releases
 * its own player unless a newer one has already replaced it. All of these steps synchronize on the
 * instance, so the field is always read and changed under one lock.
 */
package com.quaviro.voice;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice file at a time; starting another or stopVoice ends the current one.
 */
public class VoicePlayer {
    private static VoicePlayer instance;

    private final Context context;
    private MediaPlayer mediaPlayer;

    private VoicePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VoicePlayer getInstance(Context context) {
        if (instance == null)
            instance = new VoicePlayer(context);
        return instance;
    }

    public synchronized void playVoice(String filePath, MediaPlayer.OnCompletionListener listener) throws IOException {
        stopVoice();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setOnCompletionListener(mp -> {
                synchronized (VoicePlayer.this) {
                    // A player that stopVoice or a newer playVoice already released is no longer
                    // the current one, so it is not released a second time. The caller's listener
                    // is still invoked.
                    if (mediaPlayer == mp) {
                        mp.release();
                        mediaPlayer = null;
                    }
                }
                if (listener != null)
                    listener.onCompletion(mp);
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        // The field is set only after start succeeds, so a file that fails to load leaves no
        // current player.
        mediaPlayer = player;
    }

    public synchronized void stopVoice() {
        if (mediaPlayer == null)
            return;
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
