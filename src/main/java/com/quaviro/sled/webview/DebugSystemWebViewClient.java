/*
 * Logs each overridden WebView navigation, loading, error, security, input and scale callback,
 * then hands it to a separate WebViewClient and returns that client's answer unchanged. Cordova's
 * engine installs it as its SystemWebViewClient. No override calls super, so the inherited Cordova
 * handling never runs for these callbacks and the wrapped client alone decides the outcome. Every
 * log message has the same shape: the callback name, a colon, then each argument's string form,
 * separated by "|" and a newline.
 */
package com.quaviro.sled.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.sled.util.LogPrint;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DebugSystemWebViewClient extends SystemWebViewClient {
    protected static final String TAG = "DebugWebViewClient";
    /**
     * Receives every overridden callback after it is logged. It must be non-null, because no
     * override checks it before delegating.
     */
    protected WebViewClient coreWebViewClient;

    /**
     * The engine goes only to the Cordova base class so the superclass is built correctly. None of
     * the overrides below fall back to that base class afterwards.
     */
    public DebugSystemWebViewClient(SystemWebViewEngine parentEngine, WebViewClient coreWebViewClient) {
        super(parentEngine);
        this.coreWebViewClient = coreWebViewClient;
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogPrint.debug(TAG, String.format("shouldOverrideUrlLoading:%s|\n%s", view, url));
        // A true result tells the WebView not to load the URL itself, so core alone controls
        // whether navigation happens.
        return coreWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogPrint.debug(TAG, String.format("shouldOverrideUrlLoading:%s|\n%s", view, request));
        // Core's own request-based overload is called here. If that overload chains to core's
        // deprecated string form by default, the chaining happens inside core, so this wrapper
        // does not log the navigation twice.
        return coreWebViewClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The favicon may be null. Formatting a null argument with %s prints "null" rather than
        // throwing, so the log line is still written.
        LogPrint.debug(TAG, String.format("onPageStarted:%s|\n%s|\n%s", view, url, favicon));
        coreWebViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onPageFinished:%s|\n%s", view, url));
        coreWebViewClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onLoadResource:%s|\n%s", view, url));
        coreWebViewClient.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onPageCommitVisible:%s|\n%s", view, url));
        coreWebViewClient.onPageCommitVisible(view, url);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogPrint.debug(TAG, String.format("shouldInterceptRequest:%s|\n%s", view, url));
        // A null result lets the WebView fetch the resource itself, while a non-null response is
        // served instead.
        return coreWebViewClient.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The WebView calls this off the UI thread, so LogPrint and core are reached from that
        // background thread here.
        LogPrint.debug(TAG, String.format("shouldInterceptRequest:%s|\n%s", view, request));
        return coreWebViewClient.shouldInterceptRequest(view, request);
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        LogPrint.debug(TAG, String.format("onTooManyRedirects:%s|\n%s|\n%s", view, cancelMsg, continueMsg));
        coreWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // errorCode is an int and formats as its decimal value, for example
        // "onReceivedError:<view>|\n-2|\n<description>|\n<url>".
        LogPrint.debug(TAG, String.format("onReceivedError:%s|\n%s|\n%s|\n%s", view, errorCode, description, failingUrl));
        coreWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogPrint.debug(TAG, String.format("onReceivedError:%s|\n%s|\n%s", view, request, error));
        coreWebViewClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        LogPrint.debug(TAG, String.format("onReceivedHttpError:%s|\n%s|\n%s", view, request, errorResponse));
        coreWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        LogPrint.debug(TAG, String.format("onFormResubmission:%s|\n%s|\n%s", view, dontResend, resend));
        coreWebViewClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // isReload prints as true or false, which tells a reload apart from a new history entry in
        // the log.
        LogPrint.debug(TAG, String.format("doUpdateVisitedHistory:%s|\n%s|\n%s", view, url, isReload));
        coreWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogPrint.debug(TAG, String.format("onReceivedSslError:%s|\n%s|\n%s", view, handler, error));
        // The SslErrorHandler must eventually be told to proceed or cancel. That decision is left
        // entirely to core; this wrapper only writes the handler's string form to the log.
        coreWebViewClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        LogPrint.debug(TAG, String.format("onReceivedClientCertRequest:%s|\n%s", view, request));
        coreWebViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        LogPrint.debug(TAG, String.format("onReceivedHttpAuthRequest:%s|\n%s|\n%s|\n%s", view, handler, host, realm));
        // As with the SSL handler, answering the HttpAuthHandler is left to core. The log records
        // the requesting host and realm.
        coreWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        LogPrint.debug(TAG, String.format("shouldOverrideKeyEvent:%s|\n%s", view, event));
        // When core returns true, the WebView does not handle the key event itself.
        return coreWebViewClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        LogPrint.debug(TAG, String.format("onUnhandledKeyEvent:%s|\n%s", view, event));
        coreWebViewClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        LogPrint.debug(TAG, String.format("onScaleChanged:%s|\n%s|\n%s", view, oldScale, newScale));
        coreWebViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        LogPrint.debug(TAG, String.format("onReceivedLoginRequest:%s|\n%s|\n%s|\n%s", view, realm, account, args));
        coreWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        LogPrint.debug(TAG, String.format("onRenderProcessGone:%s|\n%s", view, detail));
        // If core returns false, the system ends the app after the renderer process is gone. If it
        // returns true, core has taken responsibility for the lost WebView.
        return coreWebViewClient.onRenderProcessGone(view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        LogPrint.debug(TAG, String.format("onSafeBrowsingHit:%s|\n%s|\n%s|\n%s", view, request, threatType, callback));
        // The SafeBrowsingResponse callback is passed on untouched, so core must be the one to
        // answer it.
        coreWebViewClient.onSafeBrowsingHit(view, request, threatType, callback);
    }
}
