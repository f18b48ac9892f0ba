/*
 * Static wrappers that run media jobs on one shared FFmpegAndroid instance: compression,
 * thumbnails, audio concatenation and AMR conversions. Each job either calls a dedicated method on
 * that instance or passes a full ffmpeg argument list to run().
 */
package com.quaviro.mynative;

import com.quaviro.ffmpeginvoke.FFmpegAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaJNI
{
    static FFmpegAndroid ffmpegAndroid = null;

    static {
        // Runs once, when the class is first loaded, so create() happens before any of the calls
        // below.
        ffmpegAndroid = new FFmpegAndroid();
        ffmpegAndroid.create();
    }

    public static void compress(String from, String to)
    {
        ffmpegAndroid.compress(from, to);
    }

    public static void generateThumb(String from, String thumbSavePath)
    {
        ffmpegAndroid.generateThumb(from, thumbSavePath);
    }

    public static void concatAudio(String from1, String from2, String to)
    {
        ffmpegAndroid.concatAudio(from1, from2, to);
    }


    public static void amrToPcm(String input, String output)
    {
        ffmpegAndroid.amrToPcm(input, output);
    }

    public static void amrToWav(String input, String output)
    {
        ffmpegAndroid.amrToWav(input, output);
    }

    public static void amrConvert(String input, String output) {
        // Any existing output file is deleted first, and ffmpeg picks the output format from the
        // output file's extension.
        File file = new File(output);
        if (file.exists())
            file.delete();
        ffmpegAndroid.run(new String[]{"ffmpeg", "-i", input, output});
    }

    /*
    ffmpeg -i xxx.amr -ar 16000 -ac 1 xxx.opus
     */
    public static void amrToOpus(String input, String output) {
        File file = new File(output);
        if (file.exists())
            file.delete();
        // Resamples the audio to 16000 Hz and mixes it down to one channel.
        ffmpegAndroid.run(new String[] {"ffmpeg", "-i", input, "-ar", "16000", "-ac", "1", output});
    }

    public static void generateThumb2(String input, String output) {
        File file = new File(output);
        if (file.exists())
            file.delete();
        // -y allows overwriting, and -ss 0:0:0 with -vframes 1 takes the very first frame, which
        // is written as a PNG image.
        ffmpegAndroid.run(new String[] {"ffmpeg", "-y", "-i", input, "-vframes", "1", "-ss", "0:0:0", "-vcodec", "png", output});
    }

    public static void ffmpegExec(String[] args)
    {
        // Arrays.asList returns a fixed-size list, so it is copied before the program name is
        // inserted; {-i, a.amr, b.wav} becomes {ffmpeg, -i, a.amr, b.wav}.
        List<String> list = new ArrayList<>(Arrays.asList(args));
        list.add(0, "ffmpeg");
        ffmpegAndroid.run(list.toArray(new String[0]));
    }
}
