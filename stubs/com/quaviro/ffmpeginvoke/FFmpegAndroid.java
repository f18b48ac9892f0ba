// Stand-in for the FFmpeg JNI wrapper (native library, not runnable on a JVM): each command is
// handed as it is to this machine's ffmpeg program (its first word "ffmpeg" names the program), with
// no input, its messages logged, and ffmpeg's exit code returned (0 on success); -1 when ffmpeg
// cannot be started.
package com.quaviro.ffmpeginvoke;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class FFmpegAndroid {
    private static final String TAG = "FFmpegAndroid";
    private static final int NOT_AVAILABLE = -1;

    public void create() {
    }

    public int run(String[] commands) {
        try {
            Process process = new ProcessBuilder(commands).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; )
                    Log.d(TAG, line);
            }
            return process.waitFor();
        } catch (IOException e) {
            Log.w(TAG, "ffmpeg not available: " + Arrays.toString(commands), e);
            return NOT_AVAILABLE;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return NOT_AVAILABLE;
        }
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
