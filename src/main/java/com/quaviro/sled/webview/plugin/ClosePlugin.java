package com.quaviro.sled.webview.plugin;

import android.content.Intent;

import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class ClosePlugin extends IWebViewPlugin {

    @Override
    public void onCreate(final Intent intent) {
        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                if (url.startsWith("link://close")){
                    handleClose();
                    // Returning true marks the load as handled, so the close URL itself is never
                    // loaded.
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    /**
     * Subclasses can override this to change what a close request does.
     */
    protected void handleClose() {
        cordovaWebViewFragment.finish();
    }
}
