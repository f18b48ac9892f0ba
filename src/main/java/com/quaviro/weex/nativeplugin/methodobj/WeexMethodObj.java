/*
 * Adapts a Weex JSCallback to the plugin IMethodObj interface so native code can call back into
 * JS, keeping the callback alive for repeated calls and identifying it by its hash code.
 */
package com.quaviro.weex.nativeplugin.methodobj;

import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.taobao.weex.bridge.JSCallback;

public class WeexMethodObj<T, R> extends IMethodObj<T, R> {
    protected JSCallback jsCallback;
    protected String methodId;

    public WeexMethodObj(JSCallback jsCallback) {
        super();

        this.jsCallback = jsCallback;
        this.methodId = "" + (jsCallback.hashCode());
    }

    @Override
    public R invokeMethod(T params) throws Throwable {
        jsCallback.invokeAndKeepAlive(params);
        return null;
    }

    @Override
    public String getMethodId() {
        return methodId;
    }
}
