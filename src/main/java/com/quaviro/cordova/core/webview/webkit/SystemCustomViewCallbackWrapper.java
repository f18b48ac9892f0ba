/*
 * Lets an Android custom-view callback be passed where the X5 callback type is expected. Hiding is
 * forwarded so the system engine learns that the full-screen view is gone, and getSysCallback
 * returns the original callback.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.webkit.WebChromeClient;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Adapts an Android custom view callback to the X5 interface.
 */
public class SystemCustomViewCallbackWrapper implements IX5WebChromeClient.CustomViewCallback {

    protected WebChromeClient.CustomViewCallback sysCallback;

    public SystemCustomViewCallbackWrapper(WebChromeClient.CustomViewCallback sysCallback) {
        this.sysCallback = sysCallback;
    }

    public WebChromeClient.CustomViewCallback getSysCallback() {
        return sysCallback;
    }

    @Override
    public void onCustomViewHidden() {
        sysCallback.onCustomViewHidden();
    }
}
