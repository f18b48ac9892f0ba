/*
 * Reads a media file's duration metadata in milliseconds, falling back to 0.
 */
package com.quaviro.utils;

import android.media.MediaMetadataRetriever;

/**
 * The length of an audio or video file.
 */
public class MediaDurationMeasurer {

    /** Milliseconds; 0 when the file gives none. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value throws in parseInt and so returns 0 too.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                // Freed whether or not reading failed; a failing release is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
