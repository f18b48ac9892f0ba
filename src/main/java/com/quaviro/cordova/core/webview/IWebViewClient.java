/*
 * Declares the web view client callbacks using X5 types only, so page loading can be handled the
 * same way whatever engine renders it. Several events come in two or three overloads, one with a
 * bare URL and newer ones with request objects or extra arguments. An implementation has to cover
 * every overload, because which one an engine calls is up to that engine.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * WebViewClient的统一接口（以X5的类型表示），系统webkit与X5内核的事件都转到这里。
 */
public interface IWebViewClient {
    /**
     * Returning true stops the view from loading the URL itself; false lets navigation continue.
     */
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);

    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl);

    void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm);

    void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale);

    void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args);

    /**
     * A non-null response is served in place of a network load; null lets the engine fetch the
     * resource.
     */
    WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url);

    /**
     * Request-based form of the URL override above, with the same meaning for the return value.
     */
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request);

    void onPageCommitVisible(IX5WebViewBase view, String url);

    void onPageStarted(IX5WebViewBase view, int type, int id, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, int type, int id, String url);

    /**
     * Request-based form of the error callback; it can also report failures of subresources, not
     * only of the main page.
     */
    void onReceivedError(IX5WebViewBase view, WebResourceRequest webResourceRequest, WebResourceError webResourceError);

    void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse);

    void onDetectedBlankScreen(IX5WebViewBase iX5WebViewBase, String url, int blankType);

    void onLoadResource(IX5WebViewBase view, String url);

    WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request, Bundle bundle);

    boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event);

    void onUnhandledKeyEvent(IX5WebViewBase iX5WebViewBase, KeyEvent keyEvent);

    void onContentSizeChanged(IX5WebViewBase view, int width, int height);

    /**
     * One of the two messages must be sent: dontResend drops the form post and resend repeats it.
     */
    void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend);

    void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload);

    /**
     * The load waits until handler is told to proceed or cancel.
     */
    void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error);

    /**
     * Sending cancelMsg stops the redirect chain; continueMsg follows it.
     */
    void onTooManyRedirects(IX5WebViewBase view, Message cancelMsg, Message continueMsg);

    void onReceivedClientCertRequest(IX5WebViewBase iX5WebViewBase, ClientCertRequest clientCertRequest);
}
