/*
 * Records audio to a file through VoiceRecorder and broadcasts volume levels. init creates the
 * recorder and registers this plugin as its volume listener, and recordStart requests RECORD_AUDIO
 * before starting. recordStop ends the recording, and each volume change is fired to the channel
 * as a global "volumeChanged" event.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.FileUtil;
import com.quaviro.utils.permissions.PermissionDetector;
import com.quaviro.voice.VoiceRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = RecordVoicePlugin.PLUGIN_CODE)
public class RecordVoicePlugin extends PluginHandlerAbstract implements VoiceRecorder.VolumeChangeListener {
    public static final String EVENT_VOLUME_CHANGED = "volumeChanged";

    public static final String PLUGIN_CODE = "recordVoice";

    protected VoiceRecorder voiceRecorder;


    @Override
    public void init() {
        super.init();
        // Reads nativePluginChannel, so the channel must be set before init runs.
        voiceRecorder = new VoiceRecorder(nativePluginChannel.getContext());
        voiceRecorder.setVolumeChangeListener(this);
    }

    @NativeMethod
    public void recordStart(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        new PermissionDetector()
                .setSuccessCallback(() -> {
                    String savePath = (String) params.get("savePath");
                    // The parent directory is prepared before the recorder starts writing to
                    // savePath.
                    File f = new File(savePath);
                    FileUtil.checkParentDir(f);
                    voiceRecorder.start(savePath);
                    callbackContext.success();
                })
                .setFailCallback(msg -> callbackContext.error(msg))
                .requestEach(Manifest.permission.RECORD_AUDIO);
    }

    @NativeMethod
    public void recordStop(Map<String, Object> params, ICallbackContext callbackContext) {
        voiceRecorder.stop();
        callbackContext.success();
    }

    @Override
    public void onChanged(float value) {
        // The event payload is {"value": level}, fired globally rather than to a single callback.
        HashMap<String, Object> data = new HashMap<>();
        data.put("value", value);
        nativePluginChannel.fireGlobalEvent(EVENT_VOLUME_CHANGED, data);
    }

}
