/*
 * Default implementation of IWebChromeClient in which every callback does nothing. Each boolean
 * method returns false, each object method returns null and each void method is empty. Subclasses
 * override only the callbacks they need and inherit these defaults for the rest.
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
 * 定义所有webview公用的webchromeclient扩展接口方法的抽象类.
 */
public class AbstractWebChromeClient implements IWebChromeClient {
    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {

    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {

    }

    @Override
    public void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {

    }

    @Override
    public void onReceivedTouchIconUrl(IX5WebViewBase view, String url, boolean precomposed) {

    }

    /**
     * Empty, so requests to show a full-screen custom view are not acted on here and the callback
     * is never invoked.
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onShowCustomView(View view, int orientation, IX5WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onHideCustomView() {

    }

    /**
     * Returning false reports that no new window was created.
     */
    @Override
    public boolean onCreateWindow(IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    @Override
    public void onRequestFocus(IX5WebViewBase view) {

    }

    @Override
    public void onCloseWindow(IX5WebViewBase view) {

    }

    /**
     * These return false, which in the platform chrome client convention means this client does
     * not handle the page's dialog.
     */
    @Override
    public boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, QuotaUpdater quotaUpdater) {

    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {

    }

    /**
     * The callback is never invoked here, so a geolocation request gets no answer unless a
     * subclass answers it.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {

    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * Neither chooser method invokes its value callback; a subclass that returns true from
     * onShowFileChooser takes on calling it.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri[]> uploadFile, String acceptType, String captureType, boolean capture) {

    }

    @Override
    public boolean onShowFileChooser(IX5WebViewBase view, ValueCallback<Uri[]> filePathCallback, IX5WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Null supplies no poster bitmap and no loading view.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {

    }

    @Override
    public boolean onJsTimeout() {
        return false;
    }

    @Override
    public void onGeolocationStartUpdating(ValueCallback<Location> locationCallback, ValueCallback<Bundle> bundleCallback) {

    }

    @Override
    public void onGeolocationStopUpdating() {

    }

    /**
     * The permission request is neither granted nor denied here.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {

    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {

    }
}
