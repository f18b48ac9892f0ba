/*
 * Exposes a Weex-callable start method that runs off the UI thread and forwards a
 * speech-recognition request to the plugin channel named SpeechRecognize.
 */
package bingo.link.appcontainer.plugins.mapping.weex;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizeModule extends ModuleMappingBase {

    public static final String forwardPluginName = "SpeechRecognize";

    @JSMethod(uiThread = false)
    public void start(Map<String, Object> config, final JSCallback callback, JSCallback errCallback) throws Throwable {
        if(config == null)
            config = new HashMap<>();
        // The success callback is also put into the config under onListener, so the forwarded
        // plugin receives it as data. A null config is replaced by an empty map first, so this put
        // cannot fail.
        config.put("onListener", callback);
        executeChannel(forwardPluginName, "start", config, callback, errCallback);
    }
}
