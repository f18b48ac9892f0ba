/*
 * Wraps an X5 dialog result in the same interface, matching the system engine wrapper. Confirm and
 * cancel forward to the wrapped result.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Wraps an X5 JS dialog result.
 */
public class X5JsResultWrapper implements JsResult {

    protected JsResult x5JsResult;

    public X5JsResultWrapper(JsResult x5JsResult) {
        this.x5JsResult = x5JsResult;
    }

    public JsResult getX5JsResult() {
        return x5JsResult;
    }

    @Override
    public void cancel() {
        x5JsResult.cancel();
    }

    @Override
    public void confirm() {
        x5JsResult.confirm();
    }
}
