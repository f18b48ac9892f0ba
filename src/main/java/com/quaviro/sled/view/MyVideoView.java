/*
 * Plays one video in a black FrameLayout that holds a VideoView and a MediaController. Overrides
 * on both of them forward start, pause, and the controller's show and hide to the two listeners;
 * reaching the end arrives through the completion callback. init chooses a URI or a file path. The
 * prepared callback captures the MediaPlayer, so a mute set before preparation takes effect once
 * the player exists. release drops the player, and reset loads the same source again.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quaviro.sled.model.FileModel;

/**
 * Plays the video of a FileModel (a local path or a URL) with the system controls. A tap shows
 * or hides the controls, and the listener hears each change so the page can show or hide its own
 * bars with them.
 */
public class MyVideoView extends FrameLayout {

    public interface OnVideoViewListener {
        void onShowController(MyVideoView myVideoView);

        void onHideController(MyVideoView myVideoView);
    }

    /** Hears playback start, pause and reaching the end. */
    public interface OnVideoViewPlayStateChangeListener {
        void onPlay();

        void onPlayEnd();

        void onPlayPause();
    }

    protected final VideoView videoView;
    protected final MediaController mediaController;
    protected FileModel fileModel;
    protected MediaPlayer mediaPlayer;
    /**
     * Remembered so that every newly prepared player gets the same volume.
     */
    protected boolean mute;
    protected OnVideoViewListener onVideoViewListener;
    protected OnVideoViewPlayStateChangeListener playStateChangeListener;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // start and pause are overridden on the VideoView itself. The controller's play and pause
        // buttons call these too, so listeners hear those taps as well as play().
        videoView = new VideoView(context) {
            @Override
            public void start() {
                super.start();
                if (playStateChangeListener != null)
                    playStateChangeListener.onPlay();
            }

            @Override
            public void pause() {
                super.pause();
                if (playStateChangeListener != null)
                    playStateChangeListener.onPlayPause();
            }
        };
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // show() without a timeout goes through show(int), so overriding show(int) covers both.
        // hide also runs when the controller hides itself after its timeout, so the listener hears
        // automatic hides too.
        mediaController = new MediaController(context) {
            @Override
            public void show(int timeout) {
                super.show(timeout);
                if (onVideoViewListener != null)
                    onVideoViewListener.onShowController(MyVideoView.this);
            }

            @Override
            public void hide() {
                super.hide();
                if (onVideoViewListener != null)
                    onVideoViewListener.onHideController(MyVideoView.this);
            }
        };
        // The controller is anchored to this whole frame, not just to the video surface.
        mediaController.setAnchorView(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player only exists after preparation. Until then applyMute returns early,
                // and this call applies any mute that was set before.
                mediaPlayer = mp;
                applyMute();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playStateChangeListener != null)
                    playStateChangeListener.onPlayEnd();
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the frame toggles the controller.
                if (mediaController.isShowing())
                    mediaController.hide();
                else
                    mediaController.show();
            }
        });
    }

    public void setOnVideoViewListener(OnVideoViewListener listener) {
        this.onVideoViewListener = listener;
    }

    public void setOnVideoViewPlayStateChangeListener(OnVideoViewPlayStateChangeListener listener) {
        this.playStateChangeListener = listener;
    }

    /**
     * Sets the video to play: a URL stays as it is, anything else is a local file path.
     */
    public void init(FileModel fileModel) {
        this.fileModel = fileModel;
        String path = fileModel.getFilePath();
        // A path containing "://" is treated as a URI (for example http or content). Anything else
        // goes to setVideoPath. A null path sets nothing and leaves the previous source in place.
        if (path != null && path.contains("://"))
            videoView.setVideoURI(Uri.parse(path));
        else if (path != null)
            videoView.setVideoPath(path);
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public void play() {
        videoView.start();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyMute();
    }

    private void applyMute() {
        if (mediaPlayer == null)
            return;
        try {
            float volume = mute ? 0f : 1f;
            // Both channels get the same level: 0 when muted, 1 when not.
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // The player was released meanwhile; the next prepare applies the setting.
            mediaPlayer = null;
        }
    }

    /**
     * Stops playing and frees the player.
     */
    public void release() {
        videoView.stopPlayback();
        // The player reference is dropped, so setMute only records the value until a new source is
        // prepared.
        mediaPlayer = null;
    }

    /**
     * Back to the start, ready to play the same video again.
     */
    public void reset() {
        // The controller is hidden first so its listener reports the bars as hidden. Setting the
        // source again reopens the video from its start, but playback does not begin until play().
        mediaController.hide();
        if (fileModel != null)
            init(fileModel);
    }
}
