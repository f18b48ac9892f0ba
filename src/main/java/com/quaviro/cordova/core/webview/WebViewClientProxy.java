/*
 * Forwards every web view callback to a single core client and builds the engine-specific client
 * objects. One of the two create methods must run first, since the core client is assigned only
 * there and each callback calls it directly. Each create method hands the engine and this proxy to
 * a wrapper, returns the client that the wrapper builds for that engine, and keeps the wrapper's
 * core client as the target of all forwarding. Subclasses override the callbacks and call super to
 * reach the core client.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.quaviro.cordova.core.webview.webkit.SystemWebViewClientWrapper;
import com.quaviro.cordova.core.webview.x5.X5WebViewClientWrapper;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.x5.X5WebViewClient;
import org.apache.cordova.engine.x5.X5WebViewEngine;

public class WebViewClientProxy implements IWebViewClient {
    /**
     * Null until createSystemClient or createX5Client runs. Every callback below dereferences it,
     * so a callback arriving earlier throws NullPointerException. The most recent create call
     * decides which core client is used.
     */
    protected IWebViewClient coreClient;

    /**
     * Builds the wrapper with both the engine and this proxy, returns the client the wrapper
     * creates for the system engine, and records the wrapper's core client as the forwarding
     * target.
     */
    public SystemWebViewClient createSystemClient(SystemWebViewEngine engine) {
        SystemWebViewClientWrapper wrapper = new SystemWebViewClientWrapper(engine, this);
        SystemWebViewClient webViewClient = wrapper.createSystemWebViewClientWrapper(engine);
        this.coreClient = wrapper.getCoreClient();
        return webViewClient;
    }

    /**
     * Follows the same steps as createSystemClient for the X5 engine. Calling it after
     * createSystemClient replaces the core client taken from the first wrapper.
     */
    public X5WebViewClient createX5Client(X5WebViewEngine engine) {
        X5WebViewClientWrapper wrapper = new X5WebViewClientWrapper(engine, this);
        X5WebViewClient webViewClient = wrapper.createX5WebViewClientWrapper(engine);
        this.coreClient = wrapper.getCoreClient();
        return webViewClient;
    }

    /**
     * Returns the core client's decision unchanged, so a subclass that overrides this and calls
     * super gets that decision as its fallback.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return this.coreClient.shouldOverrideUrlLoading(view, url);
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request) {
        return this.coreClient.shouldOverrideUrlLoading(view, request);
    }

    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        this.coreClient.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(IX5WebViewBase view, String url) {
        this.coreClient.onPageFinished(view, url);
    }

    public void onPageStarted(IX5WebViewBase view, int type, int id, String url, Bitmap favicon) {
        this.coreClient.onPageStarted(view, type, id, url, favicon);
    }

    public void onPageFinished(IX5WebViewBase view, int type, int id, String url) {
        this.coreClient.onPageFinished(view, type, id, url);
    }

    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
        this.coreClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedError(IX5WebViewBase view, WebResourceRequest request, WebResourceError error) {
        this.coreClient.onReceivedError(view, request, error);
    }

    public void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest request, WebResourceResponse errorResponse) {
        this.coreClient.onReceivedHttpError(view, request, errorResponse);
    }

    public void onLoadResource(IX5WebViewBase view, String url) {
        this.coreClient.onLoadResource(view, url);
    }

    /**
     * Interception results, including null, come straight from the core client, and this proxy
     * adds no default response of its own.
     */
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request, Bundle extraData) {
        return this.coreClient.shouldInterceptRequest(view, request, extraData);
    }

    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request) {
        return this.coreClient.shouldInterceptRequest(view, request);
    }

    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        return this.coreClient.shouldInterceptRequest(view, url);
    }

    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
        this.coreClient.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        this.coreClient.onFormResubmission(view, dontResend, resend);
    }

    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm) {
        this.coreClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
        this.coreClient.onReceivedSslError(view, handler, error);
    }

    public void onReceivedClientCertRequest(IX5WebViewBase view, ClientCertRequest request) {
        this.coreClient.onReceivedClientCertRequest(view, request);
    }

    public void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {
        this.coreClient.onScaleChanged(view, oldScale, newScale);
    }

    public void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {
        this.coreClient.onUnhandledKeyEvent(view, event);
    }

    /**
     * Whether a key event is consumed is decided entirely by the core client.
     */
    public boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        return this.coreClient.shouldOverrideKeyEvent(view, event);
    }

    public void onTooManyRedirects(IX5WebViewBase view, Message cancelMsg, Message continueMsg) {
        this.coreClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    public void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args) {
        this.coreClient.onReceivedLoginRequest(view, realm, account, args);
    }

    public void onContentSizeChanged(IX5WebViewBase view, int w, int h) {
        this.coreClient.onContentSizeChanged(view, w, h);
    }

    public void onDetectedBlankScreen(IX5WebViewBase view, String url, int blankType) {
        this.coreClient.onDetectedBlankScreen(view, url, blankType);
    }

    /**
     * Like every callback here, this is a one-line pass-through, so the behaviour for this event
     * is whatever the core client does.
     */
    public void onPageCommitVisible(IX5WebViewBase view, String url) {
        this.coreClient.onPageCommitVisible(view, url);
    }
}
