/*
 * Bridges Android WebView client callbacks and the X5-style IWebViewClient interface in both
 * directions. The SystemWebViewClient returned by createSystemWebViewClientWrapper receives
 * android.webkit callbacks. It wraps the WebView in a SystemWebViewWrapper and each request,
 * error, response, handler or certificate request in one of the nested adapter classes, then hands
 * them to the WebViewClientProxy. The IWebViewClient built by createCoreClient goes the other way:
 * it casts its X5-typed arguments back to those adapters, takes out the Android objects and
 * forwards them to a plain Cordova SystemWebViewClient. createSystemWebViewClientWrapper has to
 * run before getCoreClient, which returns null until then.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebView;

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

import java.io.InputStream;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The adapters below are inner (non-static) classes, so each instance is tied to one
 * SystemWebViewClientWrapper and can only be created from its code.
 */
public class SystemWebViewClientWrapper {
    /**
     * Receiver of every callback overridden in createSystemWebViewClientWrapper that does not
     * throw, given X5-typed arguments in place of the Android ones.
     */
    protected WebViewClientProxy proxy;
    /**
     * Null until createCoreClient runs; each later call replaces it with a new core client built
     * around a new Cordova SystemWebViewClient.
     */
    protected IWebViewClient coreClient;
    /**
     * Set only by the constructor; both factory methods use the engine passed to them as a
     * parameter, which may be a different one.
     */
    protected SystemWebViewEngine parentEngine;

    /**
     * Adapts an X5 request to android.webkit.WebResourceRequest by delegating each getter at call
     * time. The core client can therefore pass any X5 request implementation to the Cordova client
     * without needing to unwrap it.
     */
    class SystemWebResourceRequestProxy implements android.webkit.WebResourceRequest {
        protected com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest;

        public SystemWebResourceRequestProxy(final com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest) {
            this.webResourceRequest = webResourceRequest;
        }

        @Override
        public Uri getUrl() {
            return this.webResourceRequest.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return this.webResourceRequest.isForMainFrame();
        }

        @Override
        public boolean isRedirect() {
            return this.webResourceRequest.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return this.webResourceRequest.hasGesture();
        }

        @Override
        public String getMethod() {
            return this.webResourceRequest.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return this.webResourceRequest.getRequestHeaders();
        }
    }

    /**
     * Opposite direction of SystemWebResourceRequestProxy: exposes an Android request to the proxy
     * through the X5 interface. Unlike the error, response and handler adapters, it has no getter
     * for the wrapped object. The core client therefore never unwraps requests; it adapts them
     * again with SystemWebResourceRequestProxy.
     */
    class SystemWebResourceRequestWrapper implements com.tencent.smtt.export.external.interfaces.WebResourceRequest {
        protected android.webkit.WebResourceRequest webResourceRequest;

        public SystemWebResourceRequestWrapper(final android.webkit.WebResourceRequest webResourceRequest) {
            this.webResourceRequest = webResourceRequest;
        }

        @Override
        public Uri getUrl() {
            return this.webResourceRequest.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return this.webResourceRequest.isForMainFrame();
        }

        @Override
        public boolean isRedirect() {
            return this.webResourceRequest.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return this.webResourceRequest.hasGesture();
        }

        @Override
        public String getMethod() {
            return this.webResourceRequest.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return this.webResourceRequest.getRequestHeaders();
        }
    }

    /**
     * Wraps an Android error for the proxy. getSysWebResourceError is the way back, and the core
     * client's onReceivedError relies on it by casting its error argument to this class.
     */
    class SystemWebResourceErrorWrapper extends com.tencent.smtt.export.external.interfaces.WebResourceError {
        protected android.webkit.WebResourceError sysWebResourceError;

        public SystemWebResourceErrorWrapper(final android.webkit.WebResourceError sysWebResourceError) {
            this.sysWebResourceError = sysWebResourceError;
        }

        public android.webkit.WebResourceError getSysWebResourceError() {
            return sysWebResourceError;
        }

        @Override
        public int getErrorCode() {
            return sysWebResourceError.getErrorCode();
        }

        @Override
        public CharSequence getDescription() {
            return sysWebResourceError.getDescription();
        }
    }

    /**
     * Write-through adapter: each setter changes the wrapped Android response, so edits made
     * through the X5 interface show up on the Android object the system side returns. It may wrap
     * null, because the core client wraps whatever the Cordova client's shouldInterceptRequest
     * returns.
     */
    class SystemWebResourceResponseWrapper extends com.tencent.smtt.export.external.interfaces.WebResourceResponse {
        protected android.webkit.WebResourceResponse sysWebResourceResponse;

        public SystemWebResourceResponseWrapper(final android.webkit.WebResourceResponse sysWebResourceResponse) {
            this.sysWebResourceResponse = sysWebResourceResponse;
        }

        /**
         * Read by the system-side shouldInterceptRequest overrides and by the core client's
         * onReceivedHttpError to recover the Android response.
         */
        public android.webkit.WebResourceResponse getSysWebResourceResponse() {
            return sysWebResourceResponse;
        }

        @Override
        public void setMimeType(String mimeType) {
            sysWebResourceResponse.setMimeType(mimeType);
        }

        @Override
        public String getMimeType() {
            return sysWebResourceResponse.getMimeType();
        }

        @Override
        public void setEncoding(String encoding) {
            sysWebResourceResponse.setEncoding(encoding);
        }

        @Override
        public String getEncoding() {
            return sysWebResourceResponse.getEncoding();
        }

        @Override
        public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
            sysWebResourceResponse.setStatusCodeAndReasonPhrase(statusCode, reasonPhrase);
        }

        @Override
        public int getStatusCode() {
            return sysWebResourceResponse.getStatusCode();
        }

        @Override
        public String getReasonPhrase() {
            return sysWebResourceResponse.getReasonPhrase();
        }

        @Override
        public void setResponseHeaders(Map<String, String> headers) {
            sysWebResourceResponse.setResponseHeaders(headers);
        }

        @Override
        public Map<String, String> getResponseHeaders() {
            return sysWebResourceResponse.getResponseHeaders();
        }

        @Override
        public void setData(InputStream data) {
            sysWebResourceResponse.setData(data);
        }

        @Override
        public InputStream getData() {
            return sysWebResourceResponse.getData();
        }
    }

    /**
     * proceed and cancel go straight to the Android handler. The core client's
     * onReceivedHttpAuthRequest casts back to this class and hands the Cordova client that same
     * handler, so an answer from either side settles the request the WebView raised.
     */
    class SystemHttpAuthHandlerWrapper implements com.tencent.smtt.export.external.interfaces.HttpAuthHandler {
        protected android.webkit.HttpAuthHandler sysHttpAuthHandler;

        public SystemHttpAuthHandlerWrapper(final android.webkit.HttpAuthHandler sysHttpAuthHandler) {
            this.sysHttpAuthHandler = sysHttpAuthHandler;
        }

        public android.webkit.HttpAuthHandler getSysHttpAuthHandler() {
            return sysHttpAuthHandler;
        }

        @Override
        public void proceed(String userName, String password) {
            this.sysHttpAuthHandler.proceed(userName, password);
        }

        @Override
        public void cancel() {
            this.sysHttpAuthHandler.cancel();
        }

        @Override
        public boolean useHttpAuthUsernamePassword() {
            return sysHttpAuthHandler.useHttpAuthUsernamePassword();
        }
    }

    /**
     * The core client recovers the handler with getSysSslErrorHandler, so the Cordova client calls
     * proceed or cancel on the very handler Android supplied to the system-side
     * onReceivedSslError.
     */
    class SystemSslErrorHandlerWrapper implements com.tencent.smtt.export.external.interfaces.SslErrorHandler {
        protected android.webkit.SslErrorHandler sysSslErrorHandler;

        public SystemSslErrorHandlerWrapper(final android.webkit.SslErrorHandler sysSslErrorHandler) {
            this.sysSslErrorHandler = sysSslErrorHandler;
        }

        public android.webkit.SslErrorHandler getSysSslErrorHandler() {
            return sysSslErrorHandler;
        }

        @Override
        public void proceed() {
            sysSslErrorHandler.proceed();
        }

        @Override
        public void cancel() {
            sysSslErrorHandler.cancel();
        }
    }

    /**
     * addError writes through, so errors added via the X5 interface are visible on the Android
     * SslError that the core client later unwraps.
     */
    class SystemSslErrorWrapper implements com.tencent.smtt.export.external.interfaces.SslError {
        protected android.net.http.SslError sysSslError;

        public SystemSslErrorWrapper(final android.net.http.SslError sysSslError) {
            this.sysSslError = sysSslError;
        }

        public android.net.http.SslError getSysSslError() {
            return sysSslError;
        }

        @Override
        public SslCertificate getCertificate() {
            return sysSslError.getCertificate();
        }

        @Override
        public boolean addError(int error) {
            return sysSslError.addError(error);
        }

        @Override
        public boolean hasError(int error) {
            return sysSslError.hasError(error);
        }

        @Override
        public int getPrimaryError() {
            return sysSslError.getPrimaryError();
        }

        @Override
        public String getUrl() {
            return sysSslError.getUrl();
        }
    }

    /**
     * proceed, ignore and cancel answer the wrapped Android request directly;
     * getSysClientCertRequest lets the core client give the Cordova client the same request.
     */
    class SystemClientCertRequestWrapper extends com.tencent.smtt.export.external.interfaces.ClientCertRequest {
        protected android.webkit.ClientCertRequest sysClientCertRequest;

        public SystemClientCertRequestWrapper(final android.webkit.ClientCertRequest sysClientCertRequest) {
            this.sysClientCertRequest = sysClientCertRequest;
        }

        public android.webkit.ClientCertRequest getSysClientCertRequest() {
            return sysClientCertRequest;
        }

        @Override
        public String[] getKeyTypes() {
            return sysClientCertRequest.getKeyTypes();
        }

        @Override
        public Principal[] getPrincipals() {
            return sysClientCertRequest.getPrincipals();
        }

        @Override
        public String getHost() {
            return sysClientCertRequest.getHost();
        }

        @Override
        public int getPort() {
            return sysClientCertRequest.getPort();
        }

        @Override
        public void proceed(PrivateKey privateKey, X509Certificate[] x509Certificates) {
            sysClientCertRequest.proceed(privateKey, x509Certificates);
        }

        @Override
        public void ignore() {
            sysClientCertRequest.ignore();
        }

        @Override
        public void cancel() {
            sysClientCertRequest.cancel();
        }
    }

    /**
     * Only stores its arguments; no Android-side client or core client exists until
     * createSystemWebViewClientWrapper is called.
     */
    public SystemWebViewClientWrapper(SystemWebViewEngine parentEngine, WebViewClientProxy webViewClientProxy) {
        this.parentEngine = parentEngine;
        this.proxy = webViewClientProxy;
    }

    /**
     * Builds the X5-facing client that feeds a freshly made Cordova SystemWebViewClient. The
     * anonymous class captures that local client, so repeated calls each create an independent
     * Cordova client and overwrite coreClient.
     */
    protected void createCoreClient(final SystemWebViewEngine parentEngine) {
        final SystemWebViewClient systemWebViewClient = new SystemWebViewClient(parentEngine);
        this.coreClient = new IWebViewClient() {

            // Every X5 web view reaching the core client must be a SystemWebViewWrapper, such as
            // those createWebViewWrapper makes. Any other implementation fails this cast with
            // ClassCastException.
            protected WebView asWebView(IX5WebViewBase webView) {
                return ((SystemWebViewWrapper) webView).getWebView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                return systemWebViewClient.shouldOverrideUrlLoading(asWebView(webView), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
                // The request is adapted rather than unwrapped, so it need not have come from
                // SystemWebResourceRequestWrapper.
                return systemWebViewClient.shouldOverrideUrlLoading(asWebView(webView),
                        new SystemWebResourceRequestProxy(request));
            }

            @Override
            public void onPageStarted(IX5WebViewBase webView, String url, Bitmap favicon) {
                systemWebViewClient.onPageStarted(asWebView(webView), url, favicon);
            }

            @Override
            public void onPageFinished(IX5WebViewBase webView, String url) {
                systemWebViewClient.onPageFinished(asWebView(webView), url);
            }

            @Override
            public void onPageStarted(IX5WebViewBase webView, int first, int second, String url, Bitmap favicon) {
                // The two int arguments have no counterpart in the three-argument Android callback
                // and are dropped. This overload and the X5 three-argument one therefore reach the
                // same Cordova method.
                systemWebViewClient.onPageStarted(asWebView(webView), url, favicon);
            }

            @Override
            public void onPageFinished(IX5WebViewBase webView, int first, int second, String url) {
                systemWebViewClient.onPageFinished(asWebView(webView), url);
            }

            @Override
            public void onReceivedError(IX5WebViewBase webView, int errorCode, String description, String failingUrl) {
                systemWebViewClient.onReceivedError(asWebView(webView), errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceError error) {
                // The request is adapted, but the error is unwrapped by cast. The error must be a
                // SystemWebResourceErrorWrapper, as created by the system-side onReceivedError.
                final android.webkit.WebResourceError sysWebResourceError = ((SystemWebResourceErrorWrapper) error).getSysWebResourceError();
                systemWebViewClient.onReceivedError(asWebView(webView),
                        new SystemWebResourceRequestProxy(request),
                        sysWebResourceError
                );
            }

            @Override
            public void onReceivedHttpError(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceResponse errorResponse) {
                // Same cast-based rule: errorResponse must be a SystemWebResourceResponseWrapper,
                // as the system-side onReceivedHttpError creates.
                final android.webkit.WebResourceResponse sysWebResourceResponse = ((SystemWebResourceResponseWrapper) errorResponse).getSysWebResourceResponse();
                systemWebViewClient.onReceivedHttpError(
                        asWebView(webView),
                        new SystemWebResourceRequestProxy(request),
                        sysWebResourceResponse
                );
            }

            @Override
            public void onLoadResource(IX5WebViewBase webView, String url) {
                systemWebViewClient.onLoadResource(asWebView(webView), url);
            }

            // The Bundle argument is not read; this overload behaves exactly like the two-argument
            // one below.
            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, final Bundle bundle) {
                final android.webkit.WebResourceResponse sysWebResourceResponse = systemWebViewClient.shouldInterceptRequest(asWebView(webView),
                        new SystemWebResourceRequestProxy(request));
                // Wrapped even when the Cordova client returns null, so the caller always gets a
                // non-null X5 response. Unwrapping it with getSysWebResourceResponse yields the
                // original value again, null included.
                return new SystemWebResourceResponseWrapper(sysWebResourceResponse);
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
                final android.webkit.WebResourceResponse sysWebResourceResponse = systemWebViewClient.shouldInterceptRequest(asWebView(webView),
                        new SystemWebResourceRequestProxy(request));
                return new SystemWebResourceResponseWrapper(sysWebResourceResponse);
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, String url) {
                final android.webkit.WebResourceResponse sysWebResourceResponse = systemWebViewClient.shouldInterceptRequest(asWebView(webView),
                        url);
                return new SystemWebResourceResponseWrapper(sysWebResourceResponse);
            }

            @Override
            public void doUpdateVisitedHistory(IX5WebViewBase webView, String url, boolean isReload) {
                systemWebViewClient.doUpdateVisitedHistory(asWebView(webView), url, isReload);
            }

            @Override
            public void onFormResubmission(IX5WebViewBase webView, Message dontResend, Message resend) {
                systemWebViewClient.onFormResubmission(asWebView(webView), dontResend, resend);
            }

            @Override
            public void onReceivedHttpAuthRequest(IX5WebViewBase webView, HttpAuthHandler handler, String host, String realm) {
                // Unwrapping hands the Cordova client the exact handler Android supplied, so its
                // proceed or cancel answers the original authentication request.
                final android.webkit.HttpAuthHandler sysHttpAuthHandler = ((SystemHttpAuthHandlerWrapper) handler).getSysHttpAuthHandler();
                systemWebViewClient.onReceivedHttpAuthRequest(asWebView(webView), sysHttpAuthHandler, host, realm);
            }

            @Override
            public void onReceivedSslError(IX5WebViewBase webView, SslErrorHandler handler, SslError error) {
                // Both the handler and the error must be this class's adapters. Each is unwrapped
                // on its own, and a mismatch on either one throws ClassCastException before the
                // Cordova client is called.
                final android.webkit.SslErrorHandler sysSslErrorHandler = ((SystemSslErrorHandlerWrapper) handler).getSysSslErrorHandler();
                final android.net.http.SslError sysSslError = ((SystemSslErrorWrapper) error).getSysSslError();
                systemWebViewClient.onReceivedSslError(asWebView(webView), sysSslErrorHandler, sysSslError);
            }

            @Override
            public void onReceivedClientCertRequest(IX5WebViewBase webView, com.tencent.smtt.export.external.interfaces.ClientCertRequest clientCertRequest) {
                // Same cast-based unwrapping as the SSL case; the Cordova client then responds on
                // the original Android certificate request.
                final android.webkit.ClientCertRequest sysClientCertRequest = ((SystemClientCertRequestWrapper) clientCertRequest).getSysClientCertRequest();
                systemWebViewClient.onReceivedClientCertRequest(asWebView(webView), sysClientCertRequest);
            }

            @Override
            public void onScaleChanged(IX5WebViewBase webView, float oldScale, float newScale) {
                systemWebViewClient.onScaleChanged(asWebView(webView), oldScale, newScale);
            }

            @Override
            public void onUnhandledKeyEvent(IX5WebViewBase webView, KeyEvent event) {
                systemWebViewClient.onUnhandledKeyEvent(asWebView(webView), event);
            }

            @Override
            public boolean shouldOverrideKeyEvent(IX5WebViewBase webView, KeyEvent event) {
                return systemWebViewClient.shouldOverrideKeyEvent(asWebView(webView), event);
            }

            @Override
            public void onTooManyRedirects(IX5WebViewBase webView, Message cancelMsg, Message continueMsg) {
                systemWebViewClient.onTooManyRedirects(asWebView(webView), cancelMsg, continueMsg);
            }

            @Override
            public void onReceivedLoginRequest(IX5WebViewBase webView, String realm, String account, String args) {
                systemWebViewClient.onReceivedLoginRequest(asWebView(webView), realm, account, args);
            }

            @Override
            public void onContentSizeChanged(IX5WebViewBase webView, int newWidth, int newHeight) {
                // Not bridged to the Cordova client; any call throws
                // UnsupportedOperationException.
                throw new UnsupportedOperationException();
            }

            @Override
            public void onDetectedBlankScreen(IX5WebViewBase webView, String url, int blankType) {
                // Also throws UnsupportedOperationException instead of forwarding.
                throw new UnsupportedOperationException();
            }

            @Override
            public void onPageCommitVisible(IX5WebViewBase webView, String url) {
                systemWebViewClient.onPageCommitVisible(asWebView(webView), url);
            }
        };
    }

    /**
     * Creates the client to install on an Android WebView. It calls createCoreClient first, so
     * getCoreClient is non-null once this returns. The returned client and the core client's
     * Cordova client are separate SystemWebViewClient instances built on the same engine argument.
     */
    public SystemWebViewClient createSystemWebViewClientWrapper(final SystemWebViewEngine parentEngine) {
        createCoreClient(parentEngine);

        // Each override here forwards to proxy and does not call the SystemWebViewClient
        // implementation it replaces.
        return new SystemWebViewClient(parentEngine) {
            // Makes a fresh SystemWebViewWrapper on every callback, so wrappers from two callbacks
            // for the same WebView are distinct objects. this.parentEngine is the field inherited
            // from SystemWebViewClient, holding the engine passed to the superclass constructor,
            // not the outer class's field.
            SystemWebViewWrapper createWebViewWrapper(WebView webView) {
                return new SystemWebViewWrapper(this.parentEngine, webView);
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final android.webkit.HttpAuthHandler handler, final String host, final String realm) {
                // The handler is wrapped, not copied, so the core client can later unwrap the same
                // Android handler.
                proxy.onReceivedHttpAuthRequest(createWebViewWrapper(view), new SystemHttpAuthHandlerWrapper(handler), host, realm);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, android.webkit.ClientCertRequest request) {
                proxy.onReceivedClientCertRequest(createWebViewWrapper(view), new SystemClientCertRequestWrapper(request));
            }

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

            @Override
            public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
                // Handler and error are wrapped separately; the core client needs both as these
                // exact adapter types to unwrap them.
                proxy.onReceivedSslError(createWebViewWrapper(view), new SystemSslErrorHandlerWrapper(handler), new SystemSslErrorWrapper(error));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return proxy.shouldOverrideUrlLoading(createWebViewWrapper(view), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final android.webkit.WebResourceRequest request) {
                // The String overload reached below is this anonymous class's own override. So
                // when the proxy returns false, it is asked a second time with the request URL as
                // text, and true from either call blocks the load. Below LOLLIPOP only the first
                // answer counts.
                boolean ret = proxy.shouldOverrideUrlLoading(createWebViewWrapper(view), new SystemWebResourceRequestWrapper(request));
                if (!ret && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Not handled: retry with the request URL through the String overload.
                    ret = shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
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

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                final com.tencent.smtt.export.external.interfaces.WebResourceResponse coreResponse = proxy.shouldInterceptRequest(createWebViewWrapper(view), url);
                // Expects the proxy to return a SystemWebResourceResponseWrapper, such as the ones
                // the core client creates. The wrapped Android response, possibly null, is what
                // the WebView receives.
                return ((SystemWebResourceResponseWrapper)coreResponse).getSysWebResourceResponse();
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, final android.webkit.WebResourceRequest request) {
                final com.tencent.smtt.export.external.interfaces.WebResourceResponse coreResponse = proxy.shouldInterceptRequest(createWebViewWrapper(view), new SystemWebResourceRequestWrapper(request));
                return ((SystemWebResourceResponseWrapper)coreResponse).getSysWebResourceResponse();
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                proxy.onTooManyRedirects(createWebViewWrapper(view), cancelMsg, continueMsg);
            }

            @Override
            public void onReceivedError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
                // The error adapter keeps a getter, which the core client uses to recover this
                // Android error; the request gets no such getter.
                proxy.onReceivedError(createWebViewWrapper(view), new SystemWebResourceRequestWrapper(request), new SystemWebResourceErrorWrapper(error));
            }

            @Override
            public void onReceivedHttpError(WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
                // The error response is wrapped, not copied, and the core client's
                // onReceivedHttpError unwraps it back to this object.
                proxy.onReceivedHttpError(createWebViewWrapper(view), new SystemWebResourceRequestWrapper(request), new SystemWebResourceResponseWrapper(errorResponse));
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
            public void onSafeBrowsingHit(WebView view, android.webkit.WebResourceRequest request, int threatType, final SafeBrowsingResponse callback) {
                // Not bridged: throws UnsupportedOperationException instead of reaching proxy.
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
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

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                proxy.onReceivedLoginRequest(createWebViewWrapper(view), realm, account, args);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Likewise throws UnsupportedOperationException rather than reporting to proxy or
                // returning a value.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Returns null until createCoreClient has run, directly or through
     * createSystemWebViewClientWrapper. After repeated calls it returns only the newest core
     * client.
     */
    public IWebViewClient getCoreClient() {
        return this.coreClient;
    }

}
