/*
 * Default implementation of IWebViewClient with no behaviour. Boolean callbacks return false, the
 * three shouldInterceptRequest overloads return null and the rest are empty. Subclasses override
 * only what they need.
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
 * 定义所有webview公用的webviewclient扩展接口方法的抽象类.
 */
public class AbstractWebViewClient implements IWebViewClient {

    /**
     * False leaves the URL for the web view to load itself, following the platform client
     * convention.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(IX5WebViewBase view, String url) {

    }

    /**
     * Load errors are ignored here; both onReceivedError overloads are empty.
     */
    @Override
    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {

    }

    /**
     * The auth handler is neither told to proceed nor cancelled here.
     */
    @Override
    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm) {

    }

    @Override
    public void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {

    }

    @Override
    public void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args) {

    }

    /**
     * Null means the request is not intercepted. A subclass that intercepts should cover the
     * overload the web view actually calls, since each of the three returns null on its own.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request) {
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request) {
        return null;
    }

    @Override
    public void onPageCommitVisible(IX5WebViewBase view, String url) {

    }

    /**
     * These overloads carry extra type and id values and are empty, like their plain counterparts.
     */
    @Override
    public void onPageStarted(IX5WebViewBase view, int type, int id, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(IX5WebViewBase view, int type, int id, String url) {

    }

    @Override
    public void onReceivedError(IX5WebViewBase view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

    }

    @Override
    public void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

    }

    @Override
    public void onDetectedBlankScreen(IX5WebViewBase iX5WebViewBase, String url, int blankType) {

    }

    @Override
    public void onLoadResource(IX5WebViewBase view, String url) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request, Bundle bundle) {
        return null;
    }

    /**
     * False lets the web view handle the key event.
     */
    @Override
    public boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(IX5WebViewBase iX5WebViewBase, KeyEvent keyEvent) {

    }

    @Override
    public void onContentSizeChanged(IX5WebViewBase view, int width, int height) {

    }

    @Override
    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {

    }

    @Override
    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {

    }

    /**
     * The SSL error handler is neither told to proceed nor to cancel here.
     */
    @Override
    public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {

    }

    @Override
    public void onTooManyRedirects(IX5WebViewBase view, Message cancelMsg, Message continueMsg) {

    }

    /**
     * The client certificate request is neither answered nor cancelled here.
     */
    @Override
    public void onReceivedClientCertRequest(IX5WebViewBase iX5WebViewBase, ClientCertRequest clientCertRequest) {

    }
}
