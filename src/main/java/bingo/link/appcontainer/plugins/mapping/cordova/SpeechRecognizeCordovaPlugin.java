/*
 * Cordova plugin that forwards 'start' calls to the native SpeechRecognize plugin through the
 * mapping channel.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.utils.DataConverter;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class SpeechRecognizeCordovaPlugin extends PluginMappingBase {
    public SpeechRecognizeCordovaPlugin(){
        super();
        setNativePluginName("SpeechRecognize");
    }

    public void start(JSONArray args, CallbackContext callbackContext) throws Throwable {
        Map data;

        if(args.length() > 0) {
           // Only the first argument is used, and it must be a JSON object; an empty argument list
           // sends an empty map.
           data = DataConverter.jsonobject2map(args.getJSONObject(0));
        }else {
            data = new HashMap();
        }
        // The callback is put into the data under onListener, so the native side receives it with
        // the arguments; it overwrites any onListener key sent from JS.
        data.put("onListener", callbackContext);
        executeChannel(nativePluginName,"start",data,callbackContext);
    }

}
