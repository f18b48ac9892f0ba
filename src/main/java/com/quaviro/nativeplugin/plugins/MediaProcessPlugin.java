/*
 * Runs media jobs requested by the page: compressing a video, generating a thumbnail, and passing
 * raw arguments to ffmpeg. Each exposed method reads its inputs from the params map and calls
 * MediaProcessor synchronously. It reports success only after that call returns. The path-based
 * jobs first ensure the output's parent directory through FileUtil.checkParentDir.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.media.process.MediaProcessor;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 1.exec('smallVideoCompress',{from:'',to:''})
 * 2.exec('generateThumb',{from:'',to:''})
 * 3.exec('ffmpeg',{args:[]})
 */
@NativePluginHandlerRegister(pluginName = MediaProcessPlugin.PLUGIN_CODE)
public class MediaProcessPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "mediaProcess";

    @NativeMethod
    protected void smallVideoCompress(Map params, ICallbackContext callbackContext) {
        String from = (String) params.get("from");
        String to = (String) params.get("to");
        smallVideoCompress(from, to);
        callbackContext.success();
    }

    protected void smallVideoCompress(String from, String to) {
        // Prepares the target's parent directory before MediaProcessor writes the output file.
        FileUtil.checkParentDir(new File(to));
        MediaProcessor.compress(from, to);
    }

    @NativeMethod
    protected void generateThumb(Map params, ICallbackContext callbackContext) {
        String from = (String) params.get("from");
        String to = (String) params.get("to");
        generateThumb(from, to);
        callbackContext.success();
    }

    protected void generateThumb(String from, String to) {
        FileUtil.checkParentDir(new File(to));
        MediaProcessor.generateThumb(from, to);
    }

    @NativeMethod
    protected void ffmpeg(Map params, ICallbackContext callbackContext) {
        // Copies the list from the map into a String array. A missing "args" key makes the
        // ArrayList constructor throw NullPointerException.
        List<String> argsList = new ArrayList<>((List<String>) params.get("args"));
        String[] args = argsList.toArray(new String[0]);
        MediaProcessor.ffmpegExec(args);
        callbackContext.success();
    }

}
