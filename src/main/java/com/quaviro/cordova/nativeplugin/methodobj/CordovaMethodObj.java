/*
 * Wraps a Cordova CallbackContext as a method object. Each invocation sends its argument to
 * JavaScript as an OK result and keeps the callback registered, so the same JavaScript callback
 * can be fired many times.
 */
package com.quaviro.cordova.nativeplugin.methodobj;

import com.quaviro.cordova.nativeplugin.channel.CordovaCallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class CordovaMethodObj<T, R> extends IMethodObj<T, R> {
    protected CallbackContext callbackContext;
    protected String methodId;
    public CordovaMethodObj(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // The id is the context's hash code as decimal text; for example, a hash of 12345 gives
        // "12345".
        this.methodId = callbackContext.hashCode() + "";
    }

    @Override
    public R invokeMethod(T arg) throws Throwable {
        PluginResult result = CordovaCallbackContext.formatPluginResult(PluginResult.Status.OK, arg);
        // Keeping the callback stops Cordova from releasing it after this first result, which
        // later invocations depend on.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
        // No reply comes back from JavaScript, so callers always get null.
        return null;
    }

    @Override
    public String getMethodId() {
        return methodId;
    }
}
