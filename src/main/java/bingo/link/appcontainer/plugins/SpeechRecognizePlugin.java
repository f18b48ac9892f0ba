/*
 * Drives speech recognition for the plugin channel and converts raw recorded audio to MP3. start
 * first asks for RECORD_AUDIO permission. It then stops any running session and starts a new one
 * on a lazily created ISpeechAssistant that start, stop and destroy share. Partial transcripts and
 * an onStarted notice go to a listener supplied by the caller, while the final transcript or an
 * error completes the start call itself.
 */
package bingo.link.appcontainer.plugins;

import android.Manifest;
import android.text.TextUtils;

import b.com.linkstub.R;

import com.quaviro.media.process.MediaProcessor;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.nativeplugin.plugins.PluginContract;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.ISpeechAssistant;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.utils.exception.ExceptionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = SpeechRecognizePlugin.PLUGIN_CODE)
public class SpeechRecognizePlugin extends BaseLinkPluginHandler {
    public static final String PLUGIN_CODE = "SpeechRecognize";
    protected ISpeechAssistant speechAssistant;
    public ISpeechAssistant getSpeechAssistant() throws Exception {
        if (speechAssistant == null) {
            // The companion creator builds the assistant once; the cached instance is reused by
            // every later call until destroy.
            speechAssistant = ISpeechAssistant.Companion.getCreator().invoke();
        }
        return speechAssistant;
    }

    @NativeMethod
    public void start(Map<String, Object> param, ICallbackContext callbackContext) throws Exception {
        new PermissionDetector(getActivity())
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        try {
                            // Caller-supplied listener: partial results and the onStarted notice
                            // go through it, not through callbackContext.
                            IMethodObj onListener = nativePluginChannel.wrapperMethodObj(param.get("onListener"));
                            // Stopping first ends a session left running by an earlier start, so
                            // the new one does not overlap it.
                            getSpeechAssistant().stop();
                            getSpeechAssistant().startListening(new ISpeechAssistant.RecognizerListener() {
                                @Override
                                public void onVolumeChanged(int index, byte[] data) {

                                }

                                @Override
                                public void onBeginOfSpeech() {
                                }

                                @Override
                                public void onEndOfSpeech(String fileName) {
                                }

                                @Override
                                public void onResult(String words, List<String> result, boolean isLast, Object extra) {
                                    // A non-HashMap extra throws ClassCastException here, and a
                                    // null one throws NullPointerException at data.get, both
                                    // outside the try below.
                                    HashMap<String, Object> data = (HashMap<String, Object>) extra;
                                    // Removes every whitespace character, so "hello world" becomes
                                    // "helloworld".
                                    words = words.replaceAll("\\s*", "");
                                    HashMap<String, Object> results = new HashMap<>();
                                    results.put("type", "onResult");
                                    results.put("text", words);
                                    results.put("isLast", isLast);
                                    results.put("rawData", data.get("rawData"));
                                    try{
                                        // The final result completes the start call with
                                        // audioFilePath added; earlier ones are streamed to the
                                        // listener and leave the call open.
                                        if (isLast) {
                                            results.put("audioFilePath", data.get("audioFilePath"));
                                            callbackContext.success(results);
                                        } else
                                            onListener.invokeMethod(results);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    // A message containing 10118 is replaced by the localized
                                    // you_don_not_seem_to_be_talking text; others pass unchanged,
                                    // and either way start ends with an error.
                                    if(msg.contains("10118"))
                                        msg = UITools.getLocaleTextResource(R.string.you_don_not_seem_to_be_talking);
                                    callbackContext.error(msg);
                                }
                            });
                            // Sent only after startListening returns; a throw above skips it and
                            // reports the stack message instead.
                            HashMap<String, Object> results = new HashMap<>();
                            results.put("type", "onStarted");
                            onListener.invokeMethod(results);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            callbackContext.error(ExceptionUtil.getStackMessage(e));
                        }
                    }
                })
                .setFailCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        // Denied permission ends the call with a fixed message and never touches
                        // the assistant.
                        callbackContext.error("获取权限失败");
                    }
                })
                .requestEach(Manifest.permission.RECORD_AUDIO);
    }

    @NativeMethod
    public void stop(Map<String, Object> param, ICallbackContext callbackContext) throws Exception {
        // Goes through getSpeechAssistant, so calling stop before any start still creates an
        // assistant.
        getSpeechAssistant().stop();
        callbackContext.success();
    }

    @NativeMethod
    public void convertToMp3(Map<String, Object> param, ICallbackContext callbackContext) throws Exception {
        String tmpDir = BaseApplication.Instance.getCacheDir().getAbsolutePath() + "/flytek";
        FileUtil.checkDirFile(new File(tmpDir));
        String input = (String) param.get("input");
        // A null or empty input fails with code 10001 before any file work.
        if(TextUtils.isEmpty(input)){
            Object error = PluginContract.createError(10001, "input require!");
            callbackContext.error(error);
            return;
        }
        File inputFile = new File(input);
        // The MP3 goes beside the input, named by the current millisecond time, e.g.
        // /data/rec/a.pcm gives /data/rec/1234567890123.mp3.
        String outputPath = inputFile.getParent() + "/" + System.currentTimeMillis() + ".mp3";
        // Reads headerless raw audio as mono (-ac 1), 8000 Hz (-ar 8000), signed 16-bit
        // little-endian (-f s16le) and encodes it with libmp3lame; -y overwrites an existing
        // output.
        MediaProcessor.ffmpegExec(new String[]{"-y",
                        "-ac",
                        "1",
                        "-ar",
                        "8000",
                        "-f",
                        "s16le",
                        "-i",
                        input,
                        "-c:a",
                        "libmp3lame",
                        outputPath});
        Map<String, Object> result = new HashMap<>();
        result.put("output", outputPath);
        callbackContext.success(result);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null means no call ever created the assistant, so there is nothing to release.
        if (speechAssistant != null) {
            speechAssistant.destroy();
        }
    }
}
