/*
 * Converts a map of colors into strings for the Cordova caller. Integer entries become '#' plus
 * eight lowercase hex digits, other values pass through, and a background_color entry is always
 * added.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;

class ColorMappingCallback extends CallbackMappingBase {

    final LinkCordovaPlugin plugin;
    ColorMappingCallback(LinkCordovaPlugin plugin, CallbackContext callbackContext){
        super(callbackContext);
        this.plugin  = plugin;
    }

    @Override
    public Object successMapping(Object result) {
        return successMapping((Map)result);
    }

    public Map successMapping(Map colors) {
        HashMap result = new HashMap();
        for(Object key : colors.keySet()){
            Object value = colors.get(key);
            if(value instanceof  Integer) {
                // %08x keeps alpha and pads to eight digits, e.g. 0xFF00FF00 gives #ff00ff00 and
                // 255 gives #000000ff.
                value = "#" + String.format("%08x", (int) value);
            }
            result.put(key, value);
        }
        // Written after the loop, so it overrides any background_color key from the input.
        result.put("background_color","#" + String.format("%08x", ATCompileUtil.ATColor.COMMON_BG));
        return result;
    }
}
