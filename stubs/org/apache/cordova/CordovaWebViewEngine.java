// Stand-in for Cordova's CordovaWebViewEngine interface (the served Cordova 10 jar has it, but
// without the IGoBackInterceptor this app's Cordova line adds): the stock members plus that one
// nested interface. Compiled over the jar's copy; every stock class keeps working against it.
package org.apache.cordova;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

public interface CordovaWebViewEngine {
    void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
              CordovaResourceApi resourceApi, PluginManager pluginManager,
              NativeToJsMessageQueue nativeToJsMessageQueue);

    CordovaWebView getCordovaWebView();
    ICordovaCookieManager getCookieManager();
    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    void stopLoading();

    String getUrl();

    void clearCache();

    void clearHistory();

    boolean canGoBack();

    boolean goBack();

    void setPaused(boolean value);

    void destroy();

    void evaluateJavascript(String js, ValueCallback<String> callback);

    interface EngineView {
        CordovaWebView getCordovaWebView();
    }

    interface Client {
        Boolean onDispatchKeyEvent(KeyEvent event);
        void clearLoadTimeoutTimer();
        void onPageStarted(String newUrl);
        void onReceivedError(int errorCode, String description, String failingUrl);
        void onPageFinishedLoading(String url);
        boolean onNavigationAttempt(String url);
    }

    /**
     * Implemented by a CordovaInterface that wants the back navigation first: an engine's goBack
     * asks it, and a true answer means it took the back step itself.
     */
    interface IGoBackInterceptor {
        boolean goBack();
    }
}
