/*
 * Logs every page load failure under the class tag, then hands it to the default WebViewClient
 * handling.
 */
package com.quaviro.sled.httpclient;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.sled.util.LogPrint;

/**
 * The app's base web view client: page load failures are logged; screens add their handling.
 */
public class BGWebViewClient extends WebViewClient {
    protected static final String TAG = "BGWebViewClient";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older callback: network-level failures, with the error code, its description and the
        // failing URL.
        LogPrint.error(TAG, String.format("load error %s (%s): %s", errorCode, description, failingUrl));
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Also called for subresources, so one page can log several lines.
        LogPrint.error(TAG, String.format("http error %s: %s", errorResponse.getStatusCode(), request.getUrl()));
        super.onReceivedHttpError(view, request, errorResponse);
    }
}
