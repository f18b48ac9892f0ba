/*
 * Builds Cordova web view engines for either the platform web view or the X5 web view, attaching
 * optional chrome and view client proxies. The nested default creates the web view, wraps it in an
 * engine with the given preferences, then lets each non-null proxy create a client for that
 * engine.
 */
package com.quaviro.cordova.core.webview;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.x5.X5WebView;
import org.apache.cordova.engine.x5.X5WebViewEngine;

/**
 * 用于webview内核的初始化设置
 */
public interface ICordovaWebviewEngineConfig {

    SystemWebViewEngine sysWebViewEngine(Context context, CordovaPreferences preferences, WebChromeClientProxy wcc, WebViewClientProxy wvc);

    X5WebViewEngine x5WebViewEngine(Context context, CordovaPreferences preferences, WebChromeClientProxy wcc, WebViewClientProxy wvc);

    public class DefaultCordovaWebviewEngineConfig implements ICordovaWebviewEngineConfig {

        @Override
        public SystemWebViewEngine sysWebViewEngine(Context context, CordovaPreferences preferences, WebChromeClientProxy wcc, WebViewClientProxy wvc) {
            try {
                SystemWebView systemWebView = new SystemWebView(context);
                SystemWebViewEngine engine = new SystemWebViewEngine(systemWebView, preferences);
                // Clients are built after the engine because each proxy needs the engine; a null
                // proxy leaves the web view's own client in place.
                if (wcc != null)
                    systemWebView.setWebChromeClient(wcc.createSystemClient(engine));
                if (wvc != null)
                    systemWebView.setWebViewClient(wvc.createSystemClient(engine));

                return engine;
            } catch (Exception ex) {
                // Any exception from construction is rethrown unchecked, with the original kept as
                // the cause.
                throw new RuntimeException("Failed to create webview. ", ex);
            }
        }

        @Override
        public X5WebViewEngine x5WebViewEngine(Context context, CordovaPreferences preferences, WebChromeClientProxy wcc, WebViewClientProxy wvc) {
            try {
                X5WebView webView = new X5WebView(context);
                // Same order as the system branch, using the proxies' X5 client factories.
                X5WebViewEngine engine = new X5WebViewEngine(webView, preferences);
                if (wcc != null)
                    webView.setWebChromeClient(wcc.createX5Client(engine));
                if (wvc != null)
                    webView.setWebViewClient(wvc.createX5Client(engine));
                return engine;
            } catch (Exception ex) {
                throw new RuntimeException("Failed to create webview. ", ex);
            }
        }
    }
}
