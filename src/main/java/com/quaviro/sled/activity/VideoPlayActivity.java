package com.quaviro.sled.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quaviro.sled.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays a video (extra "path": a file path or a URL), and makes the still pictures shown for
 * videos in lists: one per video file, kept beside the app's cache.
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            videoView.setVideoURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
            videoView.start();
        }
    }

    /** Where the still picture of a video file is kept. */
    public static File getThumbFile2(String videoPath) {
        File dir = new File(BaseApplication.Instance.getCacheDir(), "videoThumb");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(videoPath.hashCode()) + "_" + new File(videoPath).getName() + ".jpg");
    }

    /**
     * Makes the still picture (the first frame) of a video file and gives its path; an existing
     * one is kept unless overwrite.
     */
    public static String generateThumb(String videoPath, boolean overwrite) throws IOException {
        File thumb = getThumbFile2(videoPath);
        if (thumb.exists() && !overwrite)
            return thumb.getAbsolutePath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null)
                throw new IOException("no frame in " + videoPath);
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } finally {
            retriever.release();
        }
        return thumb.getAbsolutePath();
    }

    /** Shows the video's still picture, making it first when needed. */
    public static void setVideoThumb2(String videoPath, ImageView imageView) {
        try {
            imageView.setImageBitmap(BitmapFactory.decodeFile(generateThumb(videoPath, false)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
