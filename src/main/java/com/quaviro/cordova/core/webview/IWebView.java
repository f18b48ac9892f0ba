/*
 * Adds to the X5 web view base the two calls needed from either engine: script evaluation with a
 * result callback, and long-press handling.
 */
package com.quaviro.cordova.core.webview;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/**
 * 页面web view的统一接口（以X5的接口表示），系统webkit与X5内核各有一个包装实现。
 */
public interface IWebView extends IX5WebViewBase {
    void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> resultCallback);

    void setOnLongClickListener(View.OnLongClickListener l);
}
