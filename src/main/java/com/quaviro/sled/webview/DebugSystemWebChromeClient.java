/*
 * Wraps a WebChromeClient for debugging. Most overrides here log their arguments under TAG, then
 * forward the call to the same method of coreWebChromeClient and return its result, so apart from
 * the log the wrapped client's behaviour is unchanged. Callbacks not overridden, such as JS alert,
 * confirm and prompt, fall through to SystemWebChromeClient and its parent engine.
 * coreWebChromeClient must be non-null, since every override dereferences it.
 */
package com.quaviro.sled.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quaviro.utils.LogPrint;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Wraps a WebChromeClient and logs each page callback before passing it to coreWebChromeClient.
 * JS dialogs stay with SystemWebChromeClient, which carries the Cordova bridge.
 */
public class DebugSystemWebChromeClient extends SystemWebChromeClient {
    protected static final String TAG = "DebugWebChromeClient";
    protected WebChromeClient coreWebChromeClient;

    /**
     * parentEngine goes to the Cordova base class, which uses it for the callbacks left to it;
     * coreWebChromeClient receives every call forwarded below.
     */
    public DebugSystemWebChromeClient(SystemWebViewEngine parentEngine, WebChromeClient coreWebChromeClient) {
        super(parentEngine);
        this.coreWebChromeClient = coreWebChromeClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The newline puts the view's description and the progress value on separate log lines.
        LogPrint.debug(TAG, String.format("onProgressChanged:%s|\n%s", view, newProgress));
        coreWebChromeClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogPrint.debug(TAG, String.format("onReceivedTitle:%s|\n%s", view, title));
        coreWebChromeClient.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // Only the view is logged; the bitmap is passed on without being printed.
        LogPrint.debug(TAG, String.format("onReceivedIcon:%s", view));
        coreWebChromeClient.onReceivedIcon(view, icon);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        LogPrint.debug(TAG, String.format("onShowCustomView:%s", view));
        coreWebChromeClient.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        LogPrint.debug(TAG, "onHideCustomView");
        coreWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogPrint.debug(TAG, String.format("onConsoleMessage:%s|%s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber()));
        // The core client's return value is what tells the WebView whether the message was
        // handled.
        return coreWebChromeClient.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        LogPrint.debug(TAG, String.format("onGeolocationPermissionsShowPrompt:%s", origin));
        // The callback goes on unchanged, so the core client is the one that must answer for the
        // origin.
        coreWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        LogPrint.debug(TAG, String.format("onPermissionRequest:%s", request));
        coreWebChromeClient.onPermissionRequest(request);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogPrint.debug(TAG, String.format("onShowFileChooser:%s", webView));
        // When the core client returns true it has taken the chooser and must later call
        // filePathCallback itself.
        return coreWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public View getVideoLoadingProgressView() {
        return coreWebChromeClient.getVideoLoadingProgressView();
    }
}
