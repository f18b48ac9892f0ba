/*
 * Base type for webview plugins: init hands over the webview and the hosting fragment, and
 * subclasses use both in onCreate to register clients, so init must run first. The other hooks do
 * nothing unless they are overridden.
 */
package com.quaviro.sled.webview.plugin;

import android.content.Intent;

import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.sled.webview.LinkCordovaWebViewFragment;

import java.util.Map;

public abstract class IWebViewPlugin {
    protected LinkCordovaWebViewFragment cordovaWebViewFragment;
    protected IWebView webView;

    public void init(IWebView webView, final LinkCordovaWebViewFragment fragment) {
        this.webView = webView;
        this.cordovaWebViewFragment = fragment;
    }

    public abstract void onCreate(final Intent intent);

    /**
     * Called before a URL is loaded; implementations may throw.
     */
    public void onLoadUrlBefore(String url) throws Throwable {

    }

    /**
     * Implementations add entries to the caller's headers map for this URL.
     */
    public void setLoadUrlHeaders(String url, Map<String, String> headers){

    }

    public void onDestroy() {

    }
}
