package com.quaviro.sled.webview;

import android.os.Build;
import android.webkit.WebView;

/**
 * Helpers for running script in a web view.
 */
public class WebviewUtil {

    /** Runs the script in the page, ignoring its result; before KitKat it goes through a javascript: url. */
    public static void evaluateJavascript(WebView webView, String script) {
        if (webView == null || script == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }
}
