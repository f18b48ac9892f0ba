/*
 * Bridges WebChromeClient callbacks in both directions between Android's WebView types and the X5
 * interface types. createSystemWebChromeClientWrapper returns a SystemWebChromeClient subclass for
 * the Android WebView. Each of that subclass's callbacks wraps its Android arguments in
 * System*Wrapper objects and sends them to the shared WebChromeClientProxy. Before building it,
 * that method calls createCoreClient, which builds an IWebChromeClient doing the reverse: it casts
 * the X5-typed arguments back to those wrappers, takes out the Android objects and hands them to a
 * plain SystemWebChromeClient. Because of this order, getCoreClient returns null until one of the
 * two creation methods has run.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.quaviro.cordova.core.webview.IWebChromeClient;
import com.quaviro.cordova.core.webview.WebChromeClientProxy;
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

/**
 * Holds the proxy and the engine given at construction. The core client is built by a separate
 * call and is replaced each time createSystemWebChromeClientWrapper runs.
 */
public class SystemWebChromeClientWrapper {
    /**
     * Receives every callback the Android-facing client gets, already converted to X5 types. Any
     * boolean or object it returns is passed back to the WebView unchanged.
     */
    protected WebChromeClientProxy proxy;
    /**
     * Set by the constructor. The creation methods take their engine from their own parameter
     * instead, so the engine they use can differ from this field if a caller passes a different
     * one.
     */
    protected SystemWebViewEngine parentEngine;
    /**
     * Null until createCoreClient runs. Each run replaces it with a client bound to a newly made
     * SystemWebChromeClient.
     */
    protected IWebChromeClient coreClient;

    public SystemWebChromeClientWrapper(SystemWebViewEngine parentEngine, WebChromeClientProxy webChromeClientProxy) {
        this.parentEngine = parentEngine;
        this.proxy = webChromeClientProxy;
    }

    /**
     * Builds the X5-facing client. Every method with a wrapped argument casts it to the matching
     * System*Wrapper, so it only accepts wrapper objects of those classes, such as those made by
     * the Android-facing client below. Any other implementation fails with ClassCastException.
     */
    protected void createCoreClient(SystemWebViewEngine parentEngine) {
        // The handler that receives every unwrapped call. It is declared final so the anonymous
        // client can capture it, and a new instance is made on every call to this method.
        final SystemWebChromeClient systemWebChromeClient = new SystemWebChromeClient(parentEngine);
        this.coreClient = new IWebChromeClient() {

            // Recovers the Android WebView from a SystemWebViewWrapper. Any other IX5WebViewBase
            // implementation throws ClassCastException here.
            protected WebView asWebView(IX5WebViewBase webViewBase) {
                return ((SystemWebViewWrapper) webViewBase).getWebView();
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                // Unwraps to the Android request, so a grant or deny by the fallback handler acts
                // on the WebView's own request.
                android.webkit.PermissionRequest sysPermissionRequest = ((SystemPermissionRequestWrapper) permissionRequest).getSysPermissionRequest();
                systemWebChromeClient.onPermissionRequest(sysPermissionRequest);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                android.webkit.PermissionRequest sysPermissionRequest = ((SystemPermissionRequestWrapper) request).getSysPermissionRequest();
                systemWebChromeClient.onPermissionRequestCanceled(sysPermissionRequest);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return systemWebChromeClient.getVideoLoadingProgressView();
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, QuotaUpdater quotaUpdater) {
                // Unwraps the updater, so a new quota set by the fallback handler goes to the
                // WebView's own WebStorage.QuotaUpdater. The numeric arguments are forwarded as
                // received.
                WebStorage.QuotaUpdater sysQuotaUpdater = ((SystemQuotaUpdaterWrapper) quotaUpdater).getSysQuotaUpdater();
                systemWebChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, sysQuotaUpdater);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return systemWebChromeClient.getDefaultVideoPoster();
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // The older string overload has nothing to wrap and passes straight through. Only
                // the ConsoleMessage overload below needs unwrapping.
                systemWebChromeClient.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The fallback handler's boolean becomes this method's result, telling the caller
                // whether the message was handled.
                android.webkit.ConsoleMessage sysConsoleMessage = ((SystemConsoleMessageWrapper) consoleMessage).getConsoleMessage();
                return systemWebChromeClient.onConsoleMessage(sysConsoleMessage);
            }

            @Override
            public boolean onCreateWindow(IX5WebViewBase ix5WebViewBase, boolean isDialog, boolean isUserGesture, Message message) {
                // Only the view is converted. The Message is passed as received, and the fallback
                // handler's boolean is returned.
                return systemWebChromeClient.onCreateWindow(asWebView(ix5WebViewBase), isDialog, isUserGesture, message);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                systemWebChromeClient.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
                // Unwrapping means the allow and retain choice made by the fallback handler goes
                // directly to the WebView's original callback, not through the wrapper's invoke.
                GeolocationPermissions.Callback sysCallback = ((SystemGeolocationPermissionsCallbackWrapper) geolocationPermissionsCallback).getSysCallback();
                systemWebChromeClient.onGeolocationPermissionsShowPrompt(origin, sysCallback);
            }

            @Override
            public void onHideCustomView() {
                systemWebChromeClient.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(IX5WebViewBase ix5WebViewBase, String url, String message, JsResult jsResult) {
                // Handing over the Android JsResult lets the fallback handler's confirm or cancel
                // complete the dialog on the WebView itself. Its boolean return comes back to the
                // caller unchanged.
                android.webkit.JsResult sysCallback = ((SystemJsResultWrapper) jsResult).getSysJsResult();
                return systemWebChromeClient.onJsAlert(asWebView(ix5WebViewBase), url, message, sysCallback);
            }

            @Override
            public boolean onJsConfirm(IX5WebViewBase ix5WebViewBase, String url, String message, JsResult jsResult) {
                android.webkit.JsResult sysCallback = ((SystemJsResultWrapper) jsResult).getSysJsResult();
                return systemWebChromeClient.onJsConfirm(asWebView(ix5WebViewBase), url, message, sysCallback);
            }

            @Override
            public boolean onJsPrompt(IX5WebViewBase ix5WebViewBase, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                // Works like onJsAlert, but with the prompt result, whose confirm can also carry
                // the text the user entered.
                android.webkit.JsPromptResult sysCallback = ((SystemJsPromptResultWrapper) jsPromptResult).getSysJsPromptResult();
                return systemWebChromeClient.onJsPrompt(asWebView(ix5WebViewBase), url, message, defaultValue, sysCallback);
            }

            @Override
            public boolean onJsBeforeUnload(IX5WebViewBase ix5WebViewBase, String url, String message, JsResult jsResult) {
                android.webkit.JsResult sysCallback = ((SystemJsResultWrapper) jsResult).getSysJsResult();
                return systemWebChromeClient.onJsBeforeUnload(asWebView(ix5WebViewBase), url, message, sysCallback);
            }

            @Override
            public boolean onJsTimeout() {
                // There are no arguments to convert, so the call and its result pass straight
                // through.
                return systemWebChromeClient.onJsTimeout();
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {
                // As with the database quota, unwrapping lets a new cache size set by the fallback
                // handler reach the WebView's own updater.
                WebStorage.QuotaUpdater sysQuotaUpdater = ((SystemQuotaUpdaterWrapper) quotaUpdater).getSysQuotaUpdater();
                systemWebChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, sysQuotaUpdater);
            }

            @Override
            public void onProgressChanged(IX5WebViewBase ix5WebViewBase, int newProgress) {
                // Each view-based callback from here on converts only the view with asWebView and
                // forwards the other values as received.
                systemWebChromeClient.onProgressChanged(asWebView(ix5WebViewBase), newProgress);
            }

            @Override
            public void onReceivedIcon(IX5WebViewBase ix5WebViewBase, Bitmap bitmap) {
                systemWebChromeClient.onReceivedIcon(asWebView(ix5WebViewBase), bitmap);
            }

            @Override
            public void onReceivedTouchIconUrl(IX5WebViewBase ix5WebViewBase, String url, boolean precomposed) {
                systemWebChromeClient.onReceivedTouchIconUrl(asWebView(ix5WebViewBase), url, precomposed);
            }

            @Override
            public void onReceivedTitle(IX5WebViewBase ix5WebViewBase, String title) {
                systemWebChromeClient.onReceivedTitle(asWebView(ix5WebViewBase), title);
            }

            @Override
            public void onRequestFocus(IX5WebViewBase ix5WebViewBase) {
                systemWebChromeClient.onRequestFocus(asWebView(ix5WebViewBase));
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Unwraps the callback so the fallback handler can end the custom view through the
                // WebView's own CustomViewCallback. The orientation overload below does the same.
                WebChromeClient.CustomViewCallback sysCallback = ((SystemCustomViewCallbackWrapper) customViewCallback).getSysCallback();
                systemWebChromeClient.onShowCustomView(view, sysCallback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                WebChromeClient.CustomViewCallback sysCallback = ((SystemCustomViewCallbackWrapper) customViewCallback).getSysCallback();
                systemWebChromeClient.onShowCustomView(view, requestedOrientation, sysCallback);
            }

            @Override
            public void onCloseWindow(IX5WebViewBase ix5WebViewBase) {
                systemWebChromeClient.onCloseWindow(asWebView(ix5WebViewBase));
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
                // ValueCallback is the Android type on both sides, so the history callback needs
                // no wrapping.
                systemWebChromeClient.getVisitedHistory(valueCallback);
            }

            @Override
            public void onGeolocationStopUpdating() {
                // Throws UnsupportedOperationException, as do openFileChooser and
                // onGeolocationStartUpdating below. Anyone routing events to the core client must
                // not send these three here.
                throw new UnsupportedOperationException();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri[]> valueCallback, String s, String s1, boolean b) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onGeolocationStartUpdating(ValueCallback<Location> valueCallback, ValueCallback<Bundle> valueCallback1) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean onShowFileChooser(IX5WebViewBase ix5WebViewBase, ValueCallback<Uri[]> valueCallback, IX5WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the params are unwrapped. The Android ValueCallback for the chosen files is
                // passed as is, so the fallback handler's answer reaches the WebView directly.
                WebChromeClient.FileChooserParams sysFileChooseParams = ((SystemFileChooserParamsWrapper) fileChooserParams).getSysFileChooserParams();
                return systemWebChromeClient.onShowFileChooser(asWebView(ix5WebViewBase), valueCallback, sysFileChooseParams);
            }
        };
    }

    /**
     * Builds the core client first, so getCoreClient is non-null once this returns. Calling it
     * again builds a new pair, and the earlier core client is then no longer reachable through
     * getCoreClient.
     */
    public SystemWebChromeClient createSystemWebChromeClientWrapper(SystemWebViewEngine parentEngine) {
        createCoreClient(parentEngine);
        return new SystemWebChromeClient(parentEngine) {
            // This is not an override. It makes a new SystemWebViewWrapper on every callback, so
            // the proxy gets a different wrapper object each time even for one WebView, and
            // identity comparisons between them never match. this.parentEngine is the field
            // inherited from SystemWebChromeClient, not the outer class's field.
            SystemWebViewWrapper createWebViewWrapper(WebView view) {
                return new SystemWebViewWrapper(this.parentEngine, view);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress value passes as the WebView reports it; only the view's type
                // changes.
                SystemWebChromeClientWrapper.this.proxy.onProgressChanged(createWebViewWrapper(view), newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                SystemWebChromeClientWrapper.this.proxy.onReceivedTitle(createWebViewWrapper(view), title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                SystemWebChromeClientWrapper.this.proxy.onReceivedIcon(createWebViewWrapper(view), icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                SystemWebChromeClientWrapper.this.proxy.onReceivedTouchIconUrl(createWebViewWrapper(view), url, precomposed);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A new SystemCustomViewCallbackWrapper is made per call. The core client depends
                // on getting that same wrapper type back in order to reach the Android callback.
                SystemWebChromeClientWrapper.this.proxy.onShowCustomView(view, new SystemCustomViewCallbackWrapper(callback));
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation,
                                         WebChromeClient.CustomViewCallback callback) {
                SystemWebChromeClientWrapper.this.proxy.onShowCustomView(view, requestedOrientation, new SystemCustomViewCallbackWrapper(callback));
            }

            @Override
            public void onHideCustomView() {
                SystemWebChromeClientWrapper.this.proxy.onHideCustomView();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The proxy's boolean goes back to the WebView as the answer to whether the host
                // will create the window.
                return SystemWebChromeClientWrapper.this.proxy.onCreateWindow(createWebViewWrapper(view), isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onRequestFocus(WebView view) {
                SystemWebChromeClientWrapper.this.proxy.onRequestFocus(createWebViewWrapper(view));
            }

            @Override
            public void onCloseWindow(WebView window) {
                SystemWebChromeClientWrapper.this.proxy.onCloseWindow(createWebViewWrapper(window));
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                // Wraps the JsResult so the proxy sees the X5 type. The wrapper keeps the Android
                // result, which is what the core client's onJsAlert later extracts.
                return SystemWebChromeClientWrapper.this.proxy.onJsAlert(createWebViewWrapper(view), url, message, new SystemJsResultWrapper(result));
            }

            /**
             * Tell the client to display a confirm dialog to the user.
             * If the client returns true, WebView will assume that the client will
             * handle the confirm dialog and call the appropriate JsResult method.
             */
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
                // The result is wrapped in a new SystemJsResultWrapper, so a core-client handler
                // given it back can unwrap the same Android JsResult.
                return SystemWebChromeClientWrapper.this.proxy.onJsConfirm(createWebViewWrapper(view), url, message, new SystemJsResultWrapper(result));
            }

            /**
             * Tell the client to display a prompt dialog to the user.
             * If the client returns true, WebView will assume that the client will
             * handle the prompt dialog and call the appropriate JsPromptResult method.
             */
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      android.webkit.JsPromptResult result) {
                // The prompt result gets its own wrapper type, SystemJsPromptResultWrapper,
                // because the core client's onJsPrompt casts to that class, not to
                // SystemJsResultWrapper.
                return SystemWebChromeClientWrapper.this.proxy.onJsPrompt(createWebViewWrapper(view), url, message, defaultValue, new SystemJsPromptResultWrapper(result));
            }

            /**
             * Handle a beforeunload event.
             */
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
                return SystemWebChromeClientWrapper.this.proxy.onJsBeforeUnload(createWebViewWrapper(view), url, message, new SystemJsResultWrapper(result));
            }

            /**
             * Notify the host application that the current size of the web SQL database has exceeded the
             * previously granted amount, and provide an opportunity for the host application to increase the
             * allowed size of the web SQL database by calling quotaUpdater.updateQuota(newQuotaSize).
             *
             * @param url                      the URL of the page that caused the quota limit to be exceeded
             * @param databaseIdentifier       the name of the database which caused the quota limit to be exceeded,
             *                                 relative to the page's origin
             * @param quota                    the current database quota for this origin (in bytes)
             * @param estimatedDatabaseSize    the estimated size of the database (in bytes)
             * @param totalQuota               the total quota for all origins (in bytes)
             * @param quotaUpdater             an instance of WebStorage.QuotaUpdater which must be used to provide the new quota size for the origin.
             */
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                                long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // The quota values are forwarded as received; only the updater is wrapped.
                SystemWebChromeClientWrapper.this.proxy.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, new SystemQuotaUpdaterWrapper(quotaUpdater));
            }

            /**
             * Notify the host application that the current size of the application cache has exceeded the
             * the total allowed amount, and provide an opportunity for the host application to increase the
             * allocated size by calling quotaUpdater.updateQuota(newQuotaSize).
             */
            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // The proxy receives a new SystemQuotaUpdaterWrapper around the WebView's updater,
                // the type the core client's onReachedMaxAppCacheSize casts back.
                SystemWebChromeClientWrapper.this.proxy.onReachedMaxAppCacheSize(requiredStorage, quota, new SystemQuotaUpdaterWrapper(quotaUpdater));
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The wrapper's invoke forwards straight to this callback. The proxy can therefore
                // answer either through the wrapper or by passing it on to the core client.
                SystemWebChromeClientWrapper.this.proxy.onGeolocationPermissionsShowPrompt(origin, new SystemGeolocationPermissionsCallbackWrapper(callback));
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                SystemWebChromeClientWrapper.this.proxy.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onPermissionRequest(android.webkit.PermissionRequest request) {
                // A new wrapper is made per event, so onPermissionRequest and a later
                // onPermissionRequestCanceled for one Android request reach the proxy as two
                // different wrapper objects.
                SystemWebChromeClientWrapper.this.proxy.onPermissionRequest(new SystemPermissionRequestWrapper(request));
            }

            @Override
            public void onPermissionRequestCanceled(android.webkit.PermissionRequest request) {
                SystemWebChromeClientWrapper.this.proxy.onPermissionRequestCanceled(new SystemPermissionRequestWrapper(request));
            }

            @Override
            public boolean onJsTimeout() {
                return SystemWebChromeClientWrapper.this.proxy.onJsTimeout();
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // The string overload has no object to wrap and is forwarded unchanged.
                SystemWebChromeClientWrapper.this.proxy.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                return SystemWebChromeClientWrapper.this.proxy.onConsoleMessage(new SystemConsoleMessageWrapper(consoleMessage));
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // The poster bitmap comes from the proxy without conversion, and whatever it
                // returns, null included, goes back to the WebView.
                return SystemWebChromeClientWrapper.this.proxy.getDefaultVideoPoster();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return SystemWebChromeClientWrapper.this.proxy.getVideoLoadingProgressView();
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                // The history callback stays Android-typed on this side too, matching the core
                // client's pass-through.
                SystemWebChromeClientWrapper.this.proxy.getVisitedHistory(callback);
            }

            /**
             * Tell the client to show a file chooser.
             * This is called to handle HTML forms with 'file' input type, in response to the
             * user pressing the "Select File" button.
             * To cancel the request, call filePathCallback.onReceiveValue(null) and return true.
             *
             * @param filePathCallback Invoke this callback to supply the list of paths to files to upload,
             *                         or NULL to cancel. Must only be called if the implementation
             *                         returns true.
             * @param fileChooserParams Describes the mode of file chooser to be opened, and options to be
             *                          used with it.
             * @return true if filePathCallback will be invoked, false to use default handling.
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The file-path callback stays Android-typed; only the view and the params are
                // wrapped. The proxy's boolean tells the WebView whether to skip its own default
                // handling.
                return SystemWebChromeClientWrapper.this.proxy.onShowFileChooser(createWebViewWrapper(webView), filePathCallback, new SystemFileChooserParamsWrapper(fileChooserParams));
            }

        };
    }

    /**
     * Returns null if called before createSystemWebChromeClientWrapper or createCoreClient.
     */
    public IWebChromeClient getCoreClient() {
        return coreClient;
    }
}
