/*
 * Plays and stops a voice file through VoicePlayer, reached on each call via getInstance with the
 * channel context.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.voice.VoicePlayer;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = PlayVoicePlugin.PLUGIN_CODE)
public class PlayVoicePlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "playVoice";

    @NativeMethod
    public void play(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        String filePath = (String) params.get("filePath");
        // success is sent from the callback given to playVoice, not when play returns, so the
        // caller's result waits until VoicePlayer invokes that callback.
        VoicePlayer.getInstance(nativePluginChannel.getContext())
                .playVoice(filePath, mp -> {
                    callbackContext.success();
                });
    }

    @NativeMethod
    public void stop(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        // stop replies with success as soon as stopVoice returns.
        VoicePlayer.getInstance(nativePluginChannel.getContext())
                .stopVoice();
        callbackContext.success();
    }
}
