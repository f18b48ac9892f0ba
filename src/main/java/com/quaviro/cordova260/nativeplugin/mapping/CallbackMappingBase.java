/*
 * Wraps the page's real callback so that each success or error a native plugin reports is
 * converted before it reaches the page. Every success and error overload funnels into mapSuccess
 * or mapError. These convert the message with DataConverter.json2native, pass it through the
 * overridable successMapping or errorMapping, and deliver the outcome through
 * CordovaCallbackContext on the wrapped callback. Results sent as a PluginResult, and the finished
 * state, go straight to the wrapped callback and skip the mappings. Subclasses choose S and F and
 * override the mapping methods; by default both return their input unchanged.
 */
package com.quaviro.cordova260.nativeplugin.mapping;

import com.quaviro.cordova260.nativeplugin.channel.CordovaCallbackContext;
import com.quaviro.utils.DataConverter;

import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原生插件的结果先经successMapping/errorMapping转换（json转为Map/List），再回给页面的回调。
 */
public class CallbackMappingBase<S, F> extends CallbackContext {
    protected CallbackContext realCallback;

    public CallbackMappingBase(CallbackContext realCallback) {
        // The superclass gets the wrapped callback's id, so this wrapper addresses the same page
        // callback; with no web view of its own, sending and the finished state are delegated
        // below.
        super(realCallback.getCallbackId(), null);
        this.realCallback = realCallback;
    }

    public Object successMapping(S successMsg) {
        return successMsg;
    }

    public Object errorMapping(F errorMsg) {
        return errorMsg;
    }

    protected void mapSuccess(Object message) {
        try {
            // Conversion, mapping and delivery share one try. A failure in any of them turns the
            // success into an error on the wrapped callback, carrying the exception's message.
            CordovaCallbackContext.success(realCallback, successMapping((S) DataConverter.json2native(message)));
        } catch (Throwable e) {
            e.printStackTrace();
            realCallback.error(e.getMessage());
        }
    }

    protected void mapError(Object message) {
        try {
            // On the error path, a failure while converting or mapping replaces the original error
            // with the exception's message.
            CordovaCallbackContext.error(realCallback, errorMapping((F) DataConverter.json2native(message)));
        } catch (Throwable e) {
            e.printStackTrace();
            realCallback.error(e.getMessage());
        }
    }

    @Override
    public boolean isFinished() {
        // Results travel through the wrapped callback, so only it knows whether the callback has
        // finished.
        return realCallback.isFinished();
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        realCallback.sendPluginResult(pluginResult);
    }

    @Override
    public void success(JSONObject message) {
        mapSuccess(message);
    }

    @Override
    public void success(JSONArray message) {
        mapSuccess(message);
    }

    @Override
    public void success(String message) {
        mapSuccess(message);
    }

    @Override
    public void success(int message) {
        mapSuccess(message);
    }

    @Override
    public void success() {
        // A success without a payload reaches successMapping as whatever json2native makes of
        // null, so overrides must cope with that case.
        mapSuccess(null);
    }

    @Override
    public void error(JSONObject message) {
        mapError(message);
    }

    @Override
    public void error(String message) {
        mapError(message);
    }

    @Override
    public void error(int message) {
        mapError(message);
    }
}
