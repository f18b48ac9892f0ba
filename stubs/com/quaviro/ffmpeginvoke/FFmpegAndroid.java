// Stand-in for the FFmpeg JNI wrapper (native library, not runnable on a JVM): every command
// fails, writes no output file and returns a non-zero exit code, so callers find no result file.
package com.quaviro.ffmpeginvoke;

import android.util.Log;

import java.util.Arrays;

public class FFmpegAndroid {
    private static final String TAG = "FFmpegAndroid";
    private static final int NOT_AVAILABLE = -1;

    public void create() {
    }

    public int run(String[] commands) {
        Log.w(TAG, "ffmpeg not available: " + Arrays.toString(commands));
        return NOT_AVAILABLE;
    }

    public int compress(String from, String to) {
        return run(new String[]{"ffmpeg", "-i", from, to});
    }

    public int generateThumb(String from, String to) {
        return run(new String[]{"ffmpeg", "-i", from, "-vframes", "1", to});
    }

    public int concatAudio(String from1, String from2, String to) {
        return run(new String[]{"ffmpeg", "-i", "concat:" + from1 + "|" + from2, to});
    }

    public int amrToPcm(String from, String to) {
        return run(new String[]{"ffmpeg", "-i", from, "-f", "s16le", to});
    }

    public int amrToWav(String from, String to) {
        return run(new String[]{"ffmpeg", "-i", from, to});
    }
}
