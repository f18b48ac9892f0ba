/*
 * Wraps an X5 prompt result in the same interface, matching the system engine wrapper. Confirm
 * with text, plain confirm and cancel each forward to the wrapped result; getX5JsPromptResult
 * returns it.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

/**
 * Wraps an X5 JS prompt result.
 */
public class X5JsPromptResultWrapper implements JsPromptResult {

    protected JsPromptResult x5JsPromptResult;

    public X5JsPromptResultWrapper(JsPromptResult x5JsPromptResult) {
        this.x5JsPromptResult = x5JsPromptResult;
    }

    public JsPromptResult getX5JsPromptResult() {
        return x5JsPromptResult;
    }

    @Override
    public void confirm(String result) {
        x5JsPromptResult.confirm(result);
    }

    @Override
    public void cancel() {
        x5JsPromptResult.cancel();
    }

    @Override
    public void confirm() {
        x5JsPromptResult.confirm();
    }
}
