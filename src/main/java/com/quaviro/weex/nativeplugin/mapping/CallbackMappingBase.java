/*
 * Wraps a JS callback so that each result passes through mapping before it is forwarded, in both
 * invoke and invokeAndKeepAlive. The base mapping returns its input unchanged; subclasses override
 * it to reshape the payload.
 */
package com.quaviro.weex.nativeplugin.mapping;

import com.taobao.weex.bridge.JSCallback;

/**
 * 结果先经mapping转换再交给页面的回调。
 */
public class CallbackMappingBase<S, R> implements JSCallback {
    protected JSCallback realCallback;

    public CallbackMappingBase(JSCallback realCallback) {
        this.realCallback = realCallback;
    }

    public Object mapping(S input) {
        return input;
    }

    @Override
    public void invoke(Object data) {
        realCallback.invoke(mapping((S) data));
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        realCallback.invokeAndKeepAlive(mapping((S) data));
    }
}
