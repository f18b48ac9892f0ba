/*
 * Routes every chrome callback to a single delegate, coreClient, which is set when the proxy is
 * attached to either a system WebView engine or an X5 engine. Each create method builds an
 * engine-specific wrapper around this proxy and returns the engine-facing client object for the
 * engine to install. It also keeps the wrapper's core client as the delegate. Every callback
 * method passes its arguments through unchanged and returns the delegate's result as is.
 * Subclasses can therefore intercept a callback and call super to reach the core logic.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.quaviro.cordova.core.webview.webkit.SystemWebChromeClientWrapper;
import com.quaviro.cordova.core.webview.x5.X5WebChromeClientWrapper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.x5.X5WebChromeClient;
import org.apache.cordova.engine.x5.X5WebViewEngine;

/**
 * One of the create methods must run before any callback arrives. Until then coreClient is null,
 * and every forwarding method throws NullPointerException.
 */
public class WebChromeClientProxy implements IWebChromeClient {

    /**
     * 具体执行的处理逻辑
     */
    protected IWebChromeClient coreClient;

    public SystemWebChromeClient createSystemClient(SystemWebViewEngine parentEngine) {
        // The wrapper is built from both the engine and this proxy, so a subclass instance such as
        // the chain is what the wrapper is handed.
        SystemWebChromeClientWrapper client = new SystemWebChromeClientWrapper(parentEngine, this);
        // This returned object is what the engine receives, while the proxy itself keeps only the
        // wrapper's core client below.
        SystemWebChromeClient systemWebChromeClient = client.createSystemWebChromeClientWrapper(parentEngine);
        // This overwrites any delegate set by an earlier create call, so when both engines are
        // attached, the most recent call decides where callbacks go.
        coreClient = client.getCoreClient();
        return systemWebChromeClient;
    }

    /**
     * This follows the same sequence as createSystemClient, but for the X5 engine; only the
     * wrapper and the returned client type differ.
     */
    public X5WebChromeClient createX5Client(X5WebViewEngine parentEngine) {
        X5WebChromeClientWrapper client = new X5WebChromeClientWrapper(parentEngine, this);
        X5WebChromeClient x5WebChromeClient = client.createX5WebChromeClientWrapper(parentEngine);
        // The delegate is replaced here as well, so calling this after createSystemClient
        // redirects all later callbacks to the X5 core client.
        coreClient = client.getCoreClient();
        return x5WebChromeClient;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        coreClient.onPermissionRequest(permissionRequest);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        coreClient.onPermissionRequestCanceled(permissionRequest);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Whatever the delegate returns, null included, is passed straight back; the chain
        // subclass reaches this only after its sub-clients have all returned null.
        return coreClient.getVideoLoadingProgressView();
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota, QuotaUpdater quotaUpdater) {
        coreClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return coreClient.getDefaultVideoPoster();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        coreClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The boolean is returned unchanged, so whether the message counts as handled is decided
        // entirely by the delegate.
        return coreClient.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(IX5WebViewBase view, boolean dialog, boolean userGesture, Message resultMsg) {
        // The delegate's answer alone tells the engine whether a new window will be supplied
        // through resultMsg.
        return coreClient.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        coreClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        coreClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        coreClient.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        // The delegate's true or false tells the engine whether the dialog is being handled, and
        // nothing here alters that answer.
        return coreClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        return coreClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        return coreClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        return coreClient.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsTimeout() {
        // This is returned as is; the proxy adds no timeout policy of its own.
        return coreClient.onJsTimeout();
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        coreClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {
        coreClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {
        coreClient.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(IX5WebViewBase view, String url, boolean precomposed) {
        coreClient.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        coreClient.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(IX5WebViewBase view) {
        coreClient.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        coreClient.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        coreClient.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onCloseWindow(IX5WebViewBase window) {
        coreClient.onCloseWindow(window);
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // The same callback object goes to the delegate, which is responsible for answering it.
        coreClient.getVisitedHistory(callback);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture, boolean allowMultiple) {
        coreClient.openFileChooser(filePathCallback, acceptType, capture, allowMultiple);
    }

    @Override
    public boolean onShowFileChooser(IX5WebViewBase webView, ValueCallback<Uri[]> filePathCallback,
                                     IX5WebChromeClient.FileChooserParams fileChooserParams) {
        // The return value is the delegate's decision on whether it will answer filePathCallback.
        return coreClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onGeolocationStopUpdating() {
        coreClient.onGeolocationStopUpdating();
    }

    @Override
    public void onGeolocationStartUpdating(ValueCallback<Location> locationInfo, ValueCallback<Bundle> errorInfo) {
        // Both callbacks are forwarded untouched, so the delegate decides when location updates or
        // errors are reported.
        coreClient.onGeolocationStartUpdating(locationInfo, errorInfo);
    }

}
