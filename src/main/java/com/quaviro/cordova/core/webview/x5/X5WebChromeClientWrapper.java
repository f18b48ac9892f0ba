/*
 * Bridges the X5 web view's chrome-client callbacks and the project's engine-neutral
 * IWebChromeClient interface in both directions. createX5WebChromeClientWrapper first builds
 * coreClient. That is an IWebChromeClient that turns interface calls back into X5 types and hands
 * them to a plain X5WebChromeClient. It then returns an X5WebChromeClient subclass that forwards
 * each X5 callback it overrides to the shared WebChromeClientProxy, wrapping web views, results
 * and callbacks on the way. getCoreClient returns null until createX5WebChromeClientWrapper or
 * createCoreClient has run, so one of them must be called first; each later call replaces
 * coreClient with a fresh adapter over a new X5WebChromeClient.
 */
package com.quaviro.cordova.core.webview.x5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.quaviro.cordova.core.webview.IWebChromeClient;
import com.quaviro.cordova.core.webview.WebChromeClientProxy;
import com.quaviro.cordova.core.webview.webkit.SystemCustomViewCallbackWrapper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.engine.x5.X5WebChromeClient;
import org.apache.cordova.engine.x5.X5WebViewEngine;

public class X5WebChromeClientWrapper {
    /**
     * Assigned only by createCoreClient, so it stays null from construction until a factory method
     * runs.
     */
    protected IWebChromeClient coreClient;
    protected X5WebViewEngine parentEngine;
    /**
     * Receives every callback that the client returned by createX5WebChromeClientWrapper
     * overrides; all clients made by this wrapper share it.
     */
    protected WebChromeClientProxy proxy;

    /**
     * Only stores its arguments; no client exists yet.
     */
    public X5WebChromeClientWrapper(X5WebViewEngine parentEngine, WebChromeClientProxy proxy) {
        this.parentEngine = parentEngine;
        this.proxy = proxy;
    }

    /**
     * nativeClient is a separate X5WebChromeClient on the given engine, captured by every
     * anonymous method below, so each coreClient built here talks only to its own nativeClient.
     */
    protected void createCoreClient(X5WebViewEngine parentEngine) {
        X5WebChromeClient nativeClient = new X5WebChromeClient(parentEngine);
        coreClient = new IWebChromeClient() {

            // Precondition: the view must be an X5WebViewWrapper, as the proxy side receives; any
            // other IX5WebViewBase makes this cast throw ClassCastException.
            protected WebView asWebView(IX5WebViewBase webView) {
                return ((X5WebViewWrapper) webView).getWebView();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                nativeClient.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                nativeClient.onPermissionRequestCanceled(request);
            }

            @Override
            public View getVideoLoadingProgressView() {
                return nativeClient.getVideoLoadingProgressView();
            }

            @Override
            public void onExceededDatabaseQuota(String requestedUrl, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, QuotaUpdater quotaUpdater) {
                // The incoming QuotaUpdater is an X5 interface type while the X5 client takes
                // WebStorage.QuotaUpdater, so an anonymous adapter is passed that forwards the
                // quota unchanged; updateQuota(5242880) on it calls
                // quotaUpdater.updateQuota(5242880).
                nativeClient.onExceededDatabaseQuota(
                        requestedUrl,
                        databaseIdentifier,
                        currentQuota,
                        estimatedSize,
                        totalUsedQuota,
                        new WebStorage.QuotaUpdater() {
                            @Override
                            public void updateQuota(long newQuota) {
                                quotaUpdater.updateQuota(newQuota);
                            }
                        }
                );
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return nativeClient.getDefaultVideoPoster();
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                ConsoleMessage consoleMessage = new ConsoleMessage() {
                    @Override
                    public MessageLevel messageLevel() {
                        return MessageLevel.DEBUG;
                    }

                    @Override
                    public String message() {
                        return message;
                    }

                    @Override
                    public String sourceId() {
                        return sourceID;
                    }

                    @Override
                    public int lineNumber() {
                        return lineNumber;
                    }
                };
                // The native client's boolean result is dropped because this overload returns
                // void.
                nativeClient.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return nativeClient.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Only the view is converted; the two flags and resultMsg pass through as
                // received, and the native boolean is returned unchanged.
                return nativeClient.onCreateWindow(asWebView(view), isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                nativeClient.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                nativeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onHideCustomView() {
                nativeClient.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
                // JsResult is already the X5 type here, so only the view needs unwrapping before
                // delegation.
                return nativeClient.onJsAlert(asWebView(view), url, message, result);
            }

            @Override
            public boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
                return nativeClient.onJsConfirm(asWebView(view), url, message, result);
            }

            @Override
            public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result) {
                return nativeClient.onJsPrompt(asWebView(view), url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
                return nativeClient.onJsBeforeUnload(asWebView(view), url, message, result);
            }

            @Override
            public boolean onJsTimeout() {
                return nativeClient.onJsTimeout();
            }

            @Override
            public void onProgressChanged(IX5WebViewBase view, int newProgress) {
                nativeClient.onProgressChanged(asWebView(view), newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, QuotaUpdater quotaUpdater) {
                // Same QuotaUpdater adaptation as in onExceededDatabaseQuota, with the new quota
                // forwarded unchanged.
                nativeClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, new WebStorage.QuotaUpdater() {
                    @Override
                    public void updateQuota(long newQuota) {
                        quotaUpdater.updateQuota(newQuota);
                    }
                });
            }

            @Override
            public void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {
                nativeClient.onReceivedIcon(asWebView(view), icon);
            }

            @Override
            public void onReceivedTouchIconUrl(IX5WebViewBase view, String url, boolean precomposed) {
                nativeClient.onReceivedTouchIconUrl(asWebView(view), url, precomposed);
            }

            @Override
            public void onReceivedTitle(IX5WebViewBase view, String title) {
                nativeClient.onReceivedTitle(asWebView(view), title);
            }

            @Override
            public void onRequestFocus(IX5WebViewBase view) {
                nativeClient.onRequestFocus(asWebView(view));
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // The X5 CustomViewCallback goes straight through here; only the proxy-facing
                // client below wraps it.
                nativeClient.onShowCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                nativeClient.onShowCustomView(view, requestedOrientation, callback);
            }

            @Override
            public void onCloseWindow(IX5WebViewBase window) {
                nativeClient.onCloseWindow(asWebView(window));
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                // Adapts the platform android.webkit.ValueCallback this method receives to the X5
                // SDK ValueCallback the native client expects; the array the native client reports
                // is handed on as is.
                nativeClient.getVisitedHistory(new com.tencent.smtt.sdk.ValueCallback<String[]>() {
                    @Override
                    public void onReceiveValue(String[] strings) {
                        callback.onReceiveValue(strings);
                    }
                });
            }

            @Override
            public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean allowMultiple) {
                // Always throws UnsupportedOperationException; in this adapter, file selection
                // goes only through onShowFileChooser.
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean onShowFileChooser(
                    IX5WebViewBase webView,
                    ValueCallback<Uri[]> filePathCallback,
                    IX5WebChromeClient.FileChooserParams fileChooserParams) {

                // The platform callback and the interface's FileChooserParams are each wrapped
                // into their X5 counterparts; every getter of the params adapter reads the
                // original object on each call rather than holding its own values.
                return nativeClient.onShowFileChooser(
                    asWebView(webView),
                    new com.tencent.smtt.sdk.ValueCallback<Uri[]>() {
                        @Override
                        public void onReceiveValue(Uri[] uris) {
                            // The URIs reported by the native client, null included, are handed
                            // back unchanged.
                            filePathCallback.onReceiveValue(uris);
                        }
                    },
                    new WebChromeClient.FileChooserParams() {
                        @Override
                        public int getMode() {
                            return fileChooserParams.getMode();
                        }

                        @Override
                        public String[] getAcceptTypes() {
                            return fileChooserParams.getAcceptTypes();
                        }

                        @Override
                        public boolean isCaptureEnabled() {
                            return fileChooserParams.isCaptureEnabled();
                        }

                        @Override
                        public CharSequence getTitle() {
                            return fileChooserParams.getTitle();
                        }

                        @Override
                        public String getFilenameHint() {
                            return fileChooserParams.getFilenameHint();
                        }

                        @Override
                        public Intent createIntent() {
                            return fileChooserParams.createIntent();
                        }
                    }
                );
            }

            @Override
            public void onGeolocationStopUpdating() {
                // Both geolocation-updating callbacks always throw UnsupportedOperationException,
                // so coreClient cannot serve them.
                throw new UnsupportedOperationException();
            }

            @Override
            public void onGeolocationStartUpdating(ValueCallback<Location> locationUpdater, ValueCallback<Bundle> locationDataReceiver) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Builds coreClient first, then returns the X5 client to install on the X5 web view. Each
     * callback it overrides is converted from X5 types into the wrappers the proxy expects.
     * Callbacks it does not override keep the X5WebChromeClient behaviour.
     */
    public X5WebChromeClient createX5WebChromeClientWrapper(X5WebViewEngine parentEngine) {

        createCoreClient(parentEngine);

        return new X5WebChromeClient(parentEngine) {

            // A new X5WebViewWrapper is created on every callback, so the proxy receives distinct
            // wrapper objects for the same WebView and == between wrappers from different calls is
            // false.
            X5WebViewWrapper createWebViewWrapper(X5WebViewEngine parentEngine, WebView webView) {
                return new X5WebViewWrapper(parentEngine, webView);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                proxy.onProgressChanged(createWebViewWrapper(parentEngine, view), newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                proxy.onReceivedTitle(createWebViewWrapper(parentEngine, view), title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                proxy.onReceivedIcon(createWebViewWrapper(parentEngine, view), icon);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                proxy.onReceivedTouchIconUrl(createWebViewWrapper(parentEngine, view), url, precomposed);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                // The X5 callback is adapted to android.webkit's CustomViewCallback and then
                // wrapped in SystemCustomViewCallbackWrapper, so the proxy gets the same callback
                // type it uses for the system web view; hiding the view through it calls the
                // original X5 callback's onCustomViewHidden.
                proxy.onShowCustomView(
                        view,
                        new SystemCustomViewCallbackWrapper(new android.webkit.WebChromeClient.CustomViewCallback() {
                            @Override
                            public void onCustomViewHidden() {
                                callback.onCustomViewHidden();
                            }
                        }));
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                // Same callback chain as the two-argument overload, with requestedOrientation
                // passed through unchanged.
                proxy.onShowCustomView(
                        view,
                        requestedOrientation,
                        new SystemCustomViewCallbackWrapper(new android.webkit.WebChromeClient.CustomViewCallback() {
                            @Override
                            public void onCustomViewHidden() {
                                callback.onCustomViewHidden();
                            }
                        }));
            }

            @Override
            public void onHideCustomView() {
                proxy.onHideCustomView();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The proxy's boolean is returned to the X5 view unchanged; resultMsg is not
                // wrapped.
                return proxy.onCreateWindow(createWebViewWrapper(parentEngine, view), isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onRequestFocus(WebView view) {
                proxy.onRequestFocus(createWebViewWrapper(parentEngine, view));
            }

            @Override
            public void onCloseWindow(WebView window) {
                proxy.onCloseWindow(createWebViewWrapper(parentEngine, window));
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The X5 JsResult is wrapped in X5JsResultWrapper so the proxy answers the dialog
                // through its own result type; the proxy's boolean is returned as whether the
                // alert was handled.
                return proxy.onJsAlert(createWebViewWrapper(parentEngine, view), url, message, new X5JsResultWrapper(result));
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return proxy.onJsConfirm(createWebViewWrapper(parentEngine, view), url, message, new X5JsResultWrapper(result));
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Uses X5JsPromptResultWrapper rather than X5JsResultWrapper because a prompt's
                // result is a JsPromptResult; defaultValue passes through unchanged.
                return proxy.onJsPrompt(createWebViewWrapper(parentEngine, view), url, message, defaultValue, new X5JsPromptResultWrapper(result));
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return proxy.onJsBeforeUnload(createWebViewWrapper(parentEngine, view), url, message, new X5JsResultWrapper(result));
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Wraps the WebStorage.QuotaUpdater in X5QuotaUpdaterWrapper, the reverse of the
                // adapters inside coreClient; the three sizes keep their order.
                proxy.onExceededDatabaseQuota(
                        url,
                        databaseIdentifier,
                        quota,
                        estimatedDatabaseSize,
                        totalQuota,
                        new X5QuotaUpdaterWrapper(quotaUpdater));
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                proxy.onReachedMaxAppCacheSize(requiredStorage, quota, new X5QuotaUpdaterWrapper(quotaUpdater));
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // The X5 geolocation callback is wrapped in
                // X5GeolocationPermissionsCallbackWrapper before it reaches the proxy.
                proxy.onGeolocationPermissionsShowPrompt(origin, new X5GeolocationPermissionsCallbackWrapper(callback));
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                proxy.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // PermissionRequest is not wrapped, so the proxy receives the X5 type directly, as
                // in both cancel and request paths.
                proxy.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                proxy.onPermissionRequestCanceled(request);
            }

            @Override
            public boolean onJsTimeout() {
                return proxy.onJsTimeout();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The console message is wrapped in X5ConsoleMessageWrapper, and the proxy's
                // boolean is returned as the result.
                return proxy.onConsoleMessage(new X5ConsoleMessageWrapper(consoleMessage));
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return proxy.getDefaultVideoPoster();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return proxy.getVideoLoadingProgressView();
            }

            @Override
            public void getVisitedHistory(com.tencent.smtt.sdk.ValueCallback<String[]> callback) {
                // The X5 ValueCallback reaches the proxy unwrapped, whereas coreClient's
                // getVisitedHistory adapts the platform type.
                proxy.getVisitedHistory(callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the view and params are wrapped; filePathCallback reaches the proxy as the
                // X5 ValueCallback it arrived as.
                return proxy.onShowFileChooser(createWebViewWrapper(parentEngine, webView), filePathCallback, new X5FileChooserParamsWrapper(fileChooserParams));
            }
        };
    }

    /**
     * Returns the adapter from the most recent createCoreClient run, or null if none has run.
     */
    public IWebChromeClient getCoreClient() {
        return coreClient;
    }
}
