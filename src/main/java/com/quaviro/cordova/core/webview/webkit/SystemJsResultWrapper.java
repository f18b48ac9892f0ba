/*
 * Lets an Android alert, confirm or beforeunload result be completed through the X5 JsResult
 * interface. Confirm and cancel forward to the wrapped result, and the page stays blocked until
 * one of them is called.
 */
package com.quaviro.cordova.core.webview.webkit;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Adapts an Android JS dialog result to the X5 interface.
 */
public class SystemJsResultWrapper implements JsResult {

    protected android.webkit.JsResult sysJsResult;

    public SystemJsResultWrapper(android.webkit.JsResult sysJsResult) {
        this.sysJsResult = sysJsResult;
    }

    public android.webkit.JsResult getSysJsResult() {
        return sysJsResult;
    }

    @Override
    public void cancel() {
        sysJsResult.cancel();
    }

    @Override
    public void confirm() {
        sysJsResult.confirm();
    }
}
