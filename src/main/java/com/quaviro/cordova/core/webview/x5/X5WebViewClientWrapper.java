/*
 * Adapts X5 (Tencent) WebView client callbacks in both directions between the Cordova X5 engine
 * and a WebViewClientProxy. createX5WebViewClientWrapper first builds coreClient, which unwraps
 * X5WebViewWrapper arguments and forwards each call to a plain X5WebViewClient. It then returns an
 * X5WebViewClient subclass that wraps each raw WebView in a new X5WebViewWrapper and sends the
 * event to proxy. So the engine reports events to proxy, and code that holds getCoreClient() can
 * reach X5WebViewClient's own handlers. getCoreClient returns null until
 * createX5WebViewClientWrapper or createCoreClient has run.
 */
package com.quaviro.cordova.core.webview.x5;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.quaviro.cordova.core.webview.IWebViewClient;
import com.quaviro.cordova.core.webview.WebViewClientProxy;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.engine.x5.X5WebViewClient;
import org.apache.cordova.engine.x5.X5WebViewEngine;

/**
 * X5内核 WebViewClient 包装类
 */
public class X5WebViewClientWrapper {
    /**
     * Engine given to the constructor. Both create methods use their own engine argument, not this
     * field.
     */
    protected X5WebViewEngine parentEngine;
    /**
     * Receives every event that the client from createX5WebViewClientWrapper overrides. It gets an
     * X5WebViewWrapper in place of the raw X5 WebView.
     */
    protected WebViewClientProxy proxy;
    /**
     * Null until createCoreClient runs. Each later run replaces it with an adapter over a fresh
     * X5WebViewClient.
     */
    protected IWebViewClient coreClient;

    /**
     * 构造方法
     *
     * @param parentEngine 父引擎
     * @param proxy        代理类
     */
    public X5WebViewClientWrapper(X5WebViewEngine parentEngine, WebViewClientProxy proxy) {
        // Only stores the arguments. No client exists yet, so getCoreClient returns null at this
        // point.
        this.parentEngine = parentEngine;
        this.proxy = proxy;
    }

    /**
     * 创建内核 WebViewClient 以及 coreClient, 传递事件
     *
     * @param parentEngine 父引擎
     */
    protected void createCoreClient(final X5WebViewEngine parentEngine) {
        // A plain instance, not the overriding subclass built in createX5WebViewClientWrapper.
        // Calls through coreClient therefore run X5WebViewClient's own handlers and are not routed
        // back into proxy.
        final X5WebViewClient x5WebViewClient = new X5WebViewClient(parentEngine);
        // Goes the opposite way to the returned client: wrapped views come in, and raw WebViews go
        // out to x5WebViewClient. Each method forwards its arguments unchanged apart from the
        // view.
        coreClient = new IWebViewClient() {
            protected WebView asWebView(IX5WebViewBase webView) {
                // Assumes every IX5WebViewBase passed to coreClient is an X5WebViewWrapper. Any
                // other implementation fails here with ClassCastException before the event is
                // forwarded.
                return ((X5WebViewWrapper) webView).getWebView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                return x5WebViewClient.shouldOverrideUrlLoading(asWebView(webView), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, WebResourceRequest request) {
                return x5WebViewClient.shouldOverrideUrlLoading(asWebView(webView), request);
            }

            @Override
            public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon) {
                x5WebViewClient.onPageStarted(asWebView(webView), url, favicon);
            }

            @Override
            public void onPageFinished(IX5WebViewBase webView, String url) {
                x5WebViewClient.onPageFinished(asWebView(webView), url);
            }

            // The extra type and id values are dropped, so this overload behaves like the
            // three-argument onPageStarted.
            @Override
            public void onPageStarted(IX5WebViewBase webView, int type, int id, String url, Bitmap favicon) {
                x5WebViewClient.onPageStarted(asWebView(webView), url, favicon);
            }

            // Drops type and id the same way and forwards to the two-argument onPageFinished.
            @Override
            public void onPageFinished(IX5WebViewBase webView, int type, int id, String url) {
                x5WebViewClient.onPageFinished(asWebView(webView), url);
            }

            @Override
            public void onReceivedError(IX5WebViewBase webView, int errorCode, String description, String failingUrl) {
                x5WebViewClient.onReceivedError(asWebView(webView), errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(IX5WebViewBase webView, WebResourceRequest request, WebResourceError error) {
                x5WebViewClient.onReceivedError(asWebView(webView), request, error);
            }

            @Override
            public void onReceivedHttpError(IX5WebViewBase webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                x5WebViewClient.onReceivedHttpError(asWebView(webView), request, errorResponse);
            }

            @Override
            public void onLoadResource(IX5WebViewBase webView, String url) {
                x5WebViewClient.onLoadResource(asWebView(webView), url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, WebResourceRequest request, Bundle bundle) {
                return x5WebViewClient.shouldInterceptRequest(asWebView(webView), request, bundle);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, WebResourceRequest request) {
                return x5WebViewClient.shouldInterceptRequest(asWebView(webView), request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, String url) {
                return x5WebViewClient.shouldInterceptRequest(asWebView(webView), url);
            }

            @Override
            public void doUpdateVisitedHistory(IX5WebViewBase webView, String url, boolean isReload) {
                x5WebViewClient.doUpdateVisitedHistory(asWebView(webView), url, isReload);
            }

            @Override
            public void onFormResubmission(IX5WebViewBase webView, Message dontResend, Message resend) {
                x5WebViewClient.onFormResubmission(asWebView(webView), dontResend, resend);
            }

            @Override
            public void onReceivedHttpAuthRequest(IX5WebViewBase webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
                x5WebViewClient.onReceivedHttpAuthRequest(asWebView(webView), httpAuthHandler, host, realm);
            }

            @Override
            public void onReceivedSslError(IX5WebViewBase webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                x5WebViewClient.onReceivedSslError(asWebView(webView), sslErrorHandler, sslError);
            }

            @Override
            public void onReceivedClientCertRequest(IX5WebViewBase webView, ClientCertRequest clientCertRequest) {
                x5WebViewClient.onReceivedClientCertRequest(asWebView(webView), clientCertRequest);
            }

            @Override
            public void onScaleChanged(IX5WebViewBase webView, float oldScale, float newScale) {
                x5WebViewClient.onScaleChanged(asWebView(webView), oldScale, newScale);
            }

            @Override
            public void onUnhandledKeyEvent(IX5WebViewBase webView, KeyEvent keyEvent) {
                x5WebViewClient.onUnhandledKeyEvent(asWebView(webView), keyEvent);
            }

            @Override
            public boolean shouldOverrideKeyEvent(IX5WebViewBase webView, KeyEvent event) {
                return x5WebViewClient.shouldOverrideKeyEvent(asWebView(webView), event);
            }

            @Override
            public void onTooManyRedirects(IX5WebViewBase webView, Message cancelMsg, Message continueMsg) {
                x5WebViewClient.onTooManyRedirects(asWebView(webView), cancelMsg, continueMsg);
            }

            @Override
            public void onReceivedLoginRequest(IX5WebViewBase webView, String realm, String account, String args) {
                x5WebViewClient.onReceivedLoginRequest(asWebView(webView), realm, account, args);
            }

            // Not forwarded: calling this on coreClient throws UnsupportedOperationException.
            @Override
            public void onContentSizeChanged(IX5WebViewBase iX5WebViewBase, int width, int height) {
                throw new UnsupportedOperationException();
            }

            // Also throws UnsupportedOperationException instead of forwarding the url and
            // blankType.
            @Override
            public void onDetectedBlankScreen(IX5WebViewBase iX5WebViewBase, String url, int blankType) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void onPageCommitVisible(IX5WebViewBase webView, String url) {
                x5WebViewClient.onPageCommitVisible(asWebView(webView), url);
            }


        };
    }

    /**
     * 创建 X5WebViewClient , 并传递事件
     *
     * @param parentEngine 父引擎
     * @return X5WebViewClient 对象
     */
    public X5WebViewClient createX5WebViewClientWrapper(X5WebViewEngine parentEngine) {
        // Builds coreClient before creating the engine-facing client, so getCoreClient is non-null
        // once this returns. Each call replaces the previous coreClient, and the returned client
        // is a separate X5WebViewClient instance from the one coreClient wraps.
        createCoreClient(parentEngine);
        return new X5WebViewClient(parentEngine) {

            // this.parentEngine resolves to the field this anonymous class inherits from
            // X5WebViewClient, not the outer wrapper's field. A new X5WebViewWrapper is created on
            // every call, so successive callbacks for the same WebView hand proxy different
            // wrapper objects.
            X5WebViewWrapper createWebViewWrapper(WebView webView) {
                return new X5WebViewWrapper(this.parentEngine, webView);
            }

            // Each override below wraps the view and returns or forwards whatever proxy gives
            // back. Callbacks not overridden here, such as shouldInterceptRequest with a Bundle,
            // keep X5WebViewClient's own behavior and never reach proxy.
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                proxy.onReceivedHttpAuthRequest(createWebViewWrapper(view), handler, host, realm);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                proxy.onReceivedClientCertRequest(createWebViewWrapper(view), request);
            }

            // Page lifecycle events go only to proxy. If the proxy does not pass them on,
            // X5WebViewClient's own handling for this client does not run.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                proxy.onPageStarted(createWebViewWrapper(view), url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                proxy.onPageFinished(createWebViewWrapper(view), url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                proxy.onReceivedError(createWebViewWrapper(view), errorCode, description, failingUrl);
            }

            // The SslErrorHandler goes to proxy untouched. Whether the load proceeds or is
            // cancelled is decided there.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                proxy.onReceivedSslError(createWebViewWrapper(view), handler, error);
            }

            // Whatever proxy returns is handed back to the engine as-is.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return proxy.shouldInterceptRequest(createWebViewWrapper(view), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return proxy.shouldOverrideUrlLoading(createWebViewWrapper(view), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Asks proxy first with the full request object. A true result is returned at once
                // without a second query.
                boolean ret = proxy.shouldOverrideUrlLoading(createWebViewWrapper(view), request);
                if (!ret) {
                    // The fallback only runs from LOLLIPOP (API 21) up. Below that, a false from
                    // proxy is final.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Calls this class's own string overload, so proxy is consulted a second
                        // time with just the URL text. For example, if proxy returns false for the
                        // request and then true for its URL string, the result is true.
                        ret = shouldOverrideUrlLoading(view, request.getUrl().toString());
                    }
                }
                // True only if one of the two proxy queries returned true.
                return ret;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                proxy.onLoadResource(createWebViewWrapper(view), url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                proxy.onPageCommitVisible(createWebViewWrapper(view), url);
            }

            // The request-based interception also goes to proxy, separately from the string
            // overload above. Proxy may receive both forms for the same load, depending on which
            // one X5 invokes.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return proxy.shouldInterceptRequest(createWebViewWrapper(view), request);
            }

            // Both Messages go to proxy unchanged, so the choice between cancelMsg and continueMsg
            // is left to proxy.
            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                proxy.onTooManyRedirects(createWebViewWrapper(view), cancelMsg, continueMsg);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                proxy.onReceivedError(createWebViewWrapper(view), request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                proxy.onReceivedHttpError(createWebViewWrapper(view), request, errorResponse);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                proxy.onFormResubmission(createWebViewWrapper(view), dontResend, resend);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                proxy.doUpdateVisitedHistory(createWebViewWrapper(view), url, isReload);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Proxy's boolean is returned directly. Returning true from proxy keeps the key
                // event away from the WebView.
                return proxy.shouldOverrideKeyEvent(createWebViewWrapper(view), event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                proxy.onUnhandledKeyEvent(createWebViewWrapper(view), event);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                proxy.onScaleChanged(createWebViewWrapper(view), oldScale, newScale);
            }

            // Last override. Any callback added to X5WebViewClient later must also be overridden
            // here to reach proxy.
            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                proxy.onReceivedLoginRequest(createWebViewWrapper(view), realm, account, args);
            }
        };
    }

    /**
     * 获取内核 WebViewClient
     *
     * @return 内核WebViewClient对象
     */
    public IWebViewClient getCoreClient() {
        // Returns null if neither createX5WebViewClientWrapper nor createCoreClient has been
        // called. Otherwise it returns the adapter from the most recent call.
        return coreClient;
    }
}
