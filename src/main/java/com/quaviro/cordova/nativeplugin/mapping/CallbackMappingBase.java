/*
 * A CallbackContext wrapper whose success and error pass the message through the successMapping
 * and errorMapping hooks, typed S and F, which a subclass can override. The hook result is
 * formatted with CordovaCallbackContext.formatPluginResult and sent to the wrapped real callback.
 * The default hooks return the message unchanged.
 */
package com.quaviro.cordova.nativeplugin.mapping;

import com.quaviro.cordova.nativeplugin.channel.CordovaCallbackContext;
import com.quaviro.utils.reflect.Reflector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

public class CallbackMappingBase<S,F> extends CallbackContext {
    protected CallbackContext realCallback;

    public CallbackMappingBase(CallbackContext realCallback) {
        // The webView field of realCallback is read by reflection so that this base
        // CallbackContext is built with the same callback id and web view.
        super(realCallback.getCallbackId(), (CordovaWebView) Reflector.get(realCallback, "webView"));
        this.realCallback = realCallback;
    }

    public Object successMapping(S successMsg) {
        return successMsg;
    }

    public Object errorMapping(F errorMsg) {
        return errorMsg;
    }

    public void success(Object message) {
        // The cast to S is unchecked, so a message of the wrong type only fails once a hook uses
        // it as S.
        Object newMessage = successMapping((S) message);
        PluginResult pluginResult = CordovaCallbackContext.formatPluginResult(PluginResult.Status.OK, newMessage);
        this.realCallback.sendPluginResult(pluginResult);
    }

    public void error(Object message) {
        Object newMessage = errorMapping((F) message);
        PluginResult pluginResult = CordovaCallbackContext.formatPluginResult(PluginResult.Status.ERROR, newMessage);
        this.realCallback.sendPluginResult(pluginResult);
    }
}
