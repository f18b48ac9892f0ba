/*
 * Lets an Android prompt result be completed through the X5 JsPromptResult interface. Each call
 * forwards to the wrapped result, which must be ended exactly one way before the page continues.
 */
package com.quaviro.cordova.core.webview.webkit;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

/**
 * Adapts an Android JS prompt result to the X5 interface.
 */
public class SystemJsPromptResultWrapper implements JsPromptResult {

    protected android.webkit.JsPromptResult sysJsPromptResult;

    public SystemJsPromptResultWrapper(android.webkit.JsPromptResult sysJsPromptResult) {
        this.sysJsPromptResult = sysJsPromptResult;
    }

    public android.webkit.JsPromptResult getSysJsPromptResult() {
        return sysJsPromptResult;
    }

    @Override
    public void confirm(String result) {
        // The string given here becomes the prompt's return value in the page.
        sysJsPromptResult.confirm(result);
    }

    @Override
    public void cancel() {
        sysJsPromptResult.cancel();
    }

    @Override
    public void confirm() {
        sysJsPromptResult.confirm();
    }
}
