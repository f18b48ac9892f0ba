package com.quaviro.sled.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaDurationMeasurer {

    /**
     * The length of an audio or video file in milliseconds; -1 when the file is missing or
     * cannot be read.
     */
    public static long getDuration(String filePath) {
        if (filePath == null || !new File(filePath).exists())
            return -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogPrint.warning("MediaDurationMeasurer", e);
            }
        }
    }
}
