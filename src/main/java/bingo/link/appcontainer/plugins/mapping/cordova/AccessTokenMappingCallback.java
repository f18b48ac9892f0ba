/*
 * Wraps a raw callback result in a map under the key accessToken before it goes back to the
 * Cordova caller.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;

class AccessTokenMappingCallback extends CallbackMappingBase {

    final LinkCordovaPlugin plugin;
    AccessTokenMappingCallback(LinkCordovaPlugin plugin, CallbackContext callbackContext) {
        super(callbackContext);
        this.plugin = plugin;
    }

    @Override
    public Object successMapping(Object result) {
        // Casts to String, so a non-string result throws ClassCastException here; the overload
        // below does the wrapping.
        return successMapping((String)result);
    }

    public Object successMapping(String accessToken) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("accessToken", accessToken);
        return result;
    }
}
