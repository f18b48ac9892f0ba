/*
 * Exposes media conversion and gallery paging calls to the plugin channel. Each call reads its
 * arguments from the parameter map, runs a native or FFmpeg conversion or a MediaLoader query,
 * then reports success on the callback. Conversions take input and output file paths and return no
 * data. Exceptions from the native layer are not caught here and propagate out of the handler
 * instead of reaching callbackContext.error.
 */
package bingo.link.appcontainer.plugins;

import com.quaviro.mynative.MediaJNI;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.sled.util.Util;

import java.util.HashMap;
import java.util.Map;

public class MediaPlugin extends com.quaviro.nativeplugin.plugins.MediaPlugin {
    public static final String PLUGIN_CODE = "media";

    @NativeMethod
    public void toOpus(final Map param, ICallbackContext callbackContext) throws Throwable {
        String input = (String) param.get("input");
        String output = (String) param.get("output");
        // Success is reported only after this call returns.
        MediaJNI.amrToOpus(input, output);
        callbackContext.success();
    }

    @NativeMethod
    public void getImageAndVideoList(Map<String, Object> param, ICallbackContext callbackContext) throws Exception {
        String bucketId = (String) Util.getMapValue(param, "bucketId");
        // Defaults apply when keys are absent: video is included unless isVideoEnable is false,
        // and pages hold 10 items unless pageSize is given.
        boolean isVideoEnable = Util.getMapValue(param, "isVideoEnable", true);
        int pageSize = Util.getMapValue(param, "pageSize", 10);
        // pagePosition may be absent; the loader's own pagePosition is returned next to the data
        // in the result.
        Map<String, Object> pagePosition = (Map<String, Object>)Util.getMapValue(param, "pagePosition");
        MediaLoader.MediaLoaderResult r = MediaLoader.getImageAndVideoList(bucketId, true, isVideoEnable, pageSize, pagePosition);
        Map<String, Object> result = new HashMap<>();
        result.put("pagePosition", r.getPagePosition());
        result.put("data", r.getData());
        callbackContext.success(result);
    }

    @NativeMethod
    public void amrToWav(final Map param, ICallbackContext callbackContext) throws Throwable {
        String input = (String) param.get("input");
        String output = (String) param.get("output");
        MediaJNI.amrToWav(input, output);
        callbackContext.success();
    }

    @NativeMethod
    public void amrToWavSample16KHZ(final Map param, ICallbackContext callbackContext) throws Throwable {
        String input = (String) param.get("input");
        String output = (String) param.get("output");
        amrToWavSample16KHZ(input, output);
        callbackContext.success();
    }

    public static void amrToWavSample16KHZ(
            String src,
            String dest) {
        // Decode the AMR-NB input and resample it to 16 kHz, overwriting dest
        MediaJNI.ffmpegExec(new String[]{"-acodec", "libopencore_amrnb", "-i", src, "-ar", "16000", dest, "-y"});
    }
}
