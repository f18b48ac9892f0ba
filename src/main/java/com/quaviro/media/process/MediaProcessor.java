/*
 * Static facade over one shared FFmpegAndroid instance that is created once when the class loads.
 * Each method passes its file paths straight to the matching call on that instance, and ffmpegExec
 * runs caller-supplied command arguments.
 */
package com.quaviro.media.process;

import com.quaviro.ffmpeginvoke.FFmpegAndroid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProcessor {

    static FFmpegAndroid ffmpegAndroid = new FFmpegAndroid();

    static {
        // Runs once at class initialization, so every static method below works on an instance
        // that has already been created.
        ffmpegAndroid.create();
    }

    public static void compress(String mediaPath, String compressSavePath) {
        ffmpegAndroid.compress(mediaPath, compressSavePath);
    }

    public static void generateThumb(String mediaPath, String thumbSavePath) {
        ffmpegAndroid.generateThumb(mediaPath, thumbSavePath);
    }

    public static void concatAudio(String passFilePath, String newFilePath, String dstFilePath){
        ffmpegAndroid.concatAudio(passFilePath, newFilePath, dstFilePath);
    }

    public static void amrToPcm(String amrFilePath, String pcmFilePath){
        ffmpegAndroid.amrToPcm(amrFilePath, pcmFilePath);
    }

    public static void amrToWav(String amrFilePath, String wavFilePath){
        ffmpegAndroid.amrToWav(amrFilePath, wavFilePath);
    }

    public static void ffmpegExec(String[] commands){
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // reject the insert below.
        List<String> commandList = new ArrayList<String>(Arrays.asList(commands));
        // Callers pass only the arguments: {"-i", "a.mp4"} runs as {"ffmpeg", "-i", "a.mp4"}.
        commandList.add(0, "ffmpeg");
        ffmpegAndroid.run(commandList.toArray(new String[0]));
    }
}
