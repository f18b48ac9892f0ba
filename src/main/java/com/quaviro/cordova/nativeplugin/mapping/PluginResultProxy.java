/*
 * A PluginResult whose overridden getters, setKeepCallback and callback-string methods all forward
 * to a wrapped PluginResult. It can therefore be passed wherever a PluginResult is expected while
 * reporting the wrapped result's state.
 */
package com.quaviro.cordova.nativeplugin.mapping;

import org.apache.cordova.PluginResult;

public class PluginResultProxy extends PluginResult {
    /**
     * Must be non-null, since every method below calls it directly.
     */
    PluginResult realObj;

    public PluginResultProxy(PluginResult realObj) {
        // The ERROR status given to the superclass is not read by the methods below, which all
        // consult realObj instead.
        super(Status.ERROR);
        this.realObj = realObj;
    }

    public void setKeepCallback(boolean b) {
        realObj.setKeepCallback(b);
    }

    public int getStatus() {
        return realObj.getStatus();
    }

    public int getMessageType() {
        return realObj.getMessageType();
    }

    public String getMessage() {
        return realObj.getMessage();
    }

    public int getMultipartMessagesSize() {
        return realObj.getMultipartMessagesSize();
    }

    public PluginResult getMultipartMessage(int index) {
        return realObj.getMultipartMessage(index);
    }

    public String getStrMessage() {
        return realObj.getStrMessage();
    }

    public boolean getKeepCallback() {
        return realObj.getKeepCallback();
    }

    public String getJSONString() {
        return realObj.getJSONString();
    }

    public String toCallbackString(String callbackId) {
        return realObj.toCallbackString(callbackId);
    }

    public String toSuccessCallbackString(String callbackId) {
        return realObj.toSuccessCallbackString(callbackId);
    }

    public String toErrorCallbackString(String callbackId) {
        return realObj.toErrorCallbackString(callbackId);
    }
}
