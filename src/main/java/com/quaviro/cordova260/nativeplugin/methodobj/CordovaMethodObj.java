/*
 * Calls a function held by the page, identified by methodId, by sending an "invokeMethod" event
 * through the web view that carries the id and the argument.
 */
package com.quaviro.cordova260.nativeplugin.methodobj;

import com.quaviro.cordova260.extensions.CordovaWebViewExtension;
import com.quaviro.nativeplugin.methodobj.IMethodObj;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面一侧的方法对象（按methodId）；调用时在页面执行invokeMethod({methodId, methodParams})。
 */
public class CordovaMethodObj<T, R> extends IMethodObj<T, R> {
    protected CordovaWebViewExtension webView;
    protected String methodId;

    public CordovaMethodObj(CordovaWebViewExtension webView, String methodId) {
        this.webView = webView;
        this.methodId = methodId;
    }

    @Override
    public R invokeMethod(T arg) throws Throwable {
        Map<String, Object> param = new HashMap<>();
        param.put("methodId", methodId);
        param.put("methodParams", arg);
        webView.sendEvent("invokeMethod", param);
        // The page's answer is not awaited, so callers always get null.
        return null;
    }

    @Override
    public String getMethodId() {
        return methodId;
    }
}
