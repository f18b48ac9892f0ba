/*
 * Declares the chrome-client callbacks using X5 types only, so one handler can serve pages from
 * either engine. The wrapper classes in the webkit and x5 packages adapt each engine's arguments
 * to the X5 interfaces these methods take: console messages, JS results, file chooser params,
 * quota updaters and custom view callbacks. Boolean returns follow the usual web view rule: true
 * means the handler has taken the event over.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

/**
 * WebChromeClient的统一接口（以X5的类型表示），系统webkit与X5内核的事件都转到这里。
 */
public interface IWebChromeClient {
    void onProgressChanged(IX5WebViewBase view, int newProgress);

    void onReceivedTitle(IX5WebViewBase view, String title);

    void onReceivedIcon(IX5WebViewBase view, Bitmap icon);

    void onReceivedTouchIconUrl(IX5WebViewBase view, String url, boolean precomposed);

    /**
     * The callback must be invoked once the custom view is dismissed, so the engine can restore
     * its own content.
     */
    void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, int orientation, IX5WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean onCreateWindow(IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onRequestFocus(IX5WebViewBase view);

    void onCloseWindow(IX5WebViewBase view);

    /**
     * Returning true means the handler owns the dialog and must call confirm or cancel on result;
     * the page's script waits until it does.
     */
    boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result);

    boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result);

    /**
     * Confirming with a string hands that text to the page as the prompt value; cancel ends the
     * prompt without a value.
     */
    boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result);

    /**
     * The page's storage request waits until updateQuota is called on quotaUpdater with the quota
     * to grant.
     */
    void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, QuotaUpdater quotaUpdater);

    void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater);

    /**
     * The callback answers for the given origin whether location is allowed and whether to
     * remember that choice.
     */
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);

    void onGeolocationPermissionsHidePrompt();

    void onConsoleMessage(String message, int lineNumber, String sourceID);

    /**
     * This overload carries level and source in one object; the three-argument form above gets
     * only text, line and source.
     */
    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String captureType, boolean capture);

    /**
     * Returning true obliges the handler to call filePathCallback once, with null if the user
     * picks nothing.
     */
    boolean onShowFileChooser(IX5WebViewBase view, ValueCallback<Uri[]> filePathCallback, IX5WebChromeClient.FileChooserParams fileChooserParams);

    Bitmap getDefaultVideoPoster();

    View getVideoLoadingProgressView();

    void getVisitedHistory(ValueCallback<String[]> callback);

    boolean onJsTimeout();

    void onGeolocationStartUpdating(ValueCallback<Location> locationCallback, ValueCallback<Bundle> bundleCallback);

    void onGeolocationStopUpdating();

    void onPermissionRequest(PermissionRequest request);

    void onPermissionRequestCanceled(PermissionRequest request);
}
