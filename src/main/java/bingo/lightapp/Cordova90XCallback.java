/*
 * Applies the same type-based dispatch as the 2.6.0 wrapper, but bound to the org.apache.cordova
 * CallbackContext, so ICallback results go back through the overload matching the value's runtime
 * type.
 */
package bingo.lightapp;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cordova 9.0>版本回调封装
 */

public class Cordova90XCallback implements ICallback {
    
    protected CallbackContext callbackContext;
    
    public Cordova90XCallback(CallbackContext callbackContext){
        this.callbackContext = callbackContext;
    }
    
    @Override
    public void success() {
        this.callbackContext.success();
    }
    
    /**
     * The order of checks decides which overload wins: String, JSONObject, Map (wrapped in a new
     * JSONObject), JSONArray, byte[], Integer; null and unmatched types send an empty success.
     */
    @Override
    public void success(Object val) {
        if (val instanceof String) {
            this.callbackContext.success((String) val);
        }
        else if (val instanceof JSONObject) {
            this.callbackContext.success((JSONObject) val);
        }
        else if (val instanceof Map) {
            this.callbackContext.success(new JSONObject((Map) val));
        }
        else if (val instanceof JSONArray) {
            this.callbackContext.success((JSONArray) val);
        }
        else if (val instanceof byte[]) {
            this.callbackContext.success((byte[]) val);
        }
        else if (val instanceof Integer) {
            this.callbackContext.success((Integer) val);
        }
        else {
            this.callbackContext.success();
        }
    }
    
    /**
     * Error values other than String, JSONObject or Integer, null included, are dropped without
     * reaching the callback context.
     */
    @Override
    public void error(Object val) {
        if (val instanceof String) {
            this.callbackContext.error((String) val);
        }
        else if (val instanceof JSONObject) {
            this.callbackContext.error((JSONObject)val);
        }
        else if (val instanceof Integer) {
            this.callbackContext.error((Integer) val);
        }
    }
}
