/*
 * Adapts a Tencent X5 WebView to the shared IWebView interface, so the rest of the runtime can
 * drive the X5 engine through the same type it uses for the system WebView. Most methods pass
 * their arguments straight to the wrapped view and return its result. Where the interface and the
 * X5 SDK use different types, the wrapper builds small adapters for the picture listener, download
 * listener, value callback, hit-test result and back-forward list. The engine reference is used
 * only when a chrome client is installed. The private-browsing, settings and state save/restore
 * methods throw UnsupportedOperationException instead of forwarding.
 */
package com.quaviro.cordova.core.webview.x5;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.cordova.core.webview.WebChromeClientProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Map;

import org.apache.cordova.engine.x5.X5WebViewEngine;

public class X5WebViewWrapper implements IWebView {
    /**
     * Engine that created the wrapped view; it is read only by setWebChromeClient, which builds
     * the X5 chrome client against it.
     */
    protected X5WebViewEngine parentEngine;
    /**
     * The X5 view that every forwarding method calls; nothing checks it for null, so the
     * constructor must be given a live view.
     */
    protected WebView webView;
    /**
     * Stores both references as given, without checks or copies; CordovaFragment passes the engine
     * together with that engine's own view.
     */
    public X5WebViewWrapper(X5WebViewEngine parentEngine,WebView webView) {
        this.parentEngine = parentEngine;
        this.webView =webView;
    }

    /**
     * Gives callers the raw X5 view for SDK calls that IWebView does not cover, such as settings,
     * which getSettings here refuses.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean b) {
        webView.setHorizontalScrollbarOverlay(b);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean b) {
        webView.setVerticalScrollbarOverlay(b);
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return webView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return webView.overlayVerticalScrollbar();
    }

    @Override
    public boolean savePicture(Bundle b, File dest) {
        return webView.savePicture(b,dest);
    }

    @Override
    public boolean restorePicture(Bundle b, File src) {
        return webView.restorePicture(b,src);
    }

    @Override
    public void savePassword(String host, String username, String password) {
        webView.savePassword(host,username,password);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
    }

    @Override
    public void clearView() {
        webView.clearView();
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public void invokeZoomPicker() {
        webView.invokeZoomPicker();
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        webView.requestFocusNodeHref(hrefMsg);

    }

    @Override
    public void requestImageRef(Message msg) {
        webView.requestImageRef(msg);
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    /**
     * Not supported through this wrapper; any caller of the interface method gets an
     * UnsupportedOperationException.
     */
    @Override
    public boolean isPrivateBrowsingEnable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public void documentHasImages(Message response) {
        webView.documentHasImages(response);
    }

    @Override
    public View getZoomControls() {
        return webView.getZoomControls();
    }

    @Override
    public boolean canZoomIn() {
        return webView.canZoomIn();
    }

    @Override
    public boolean zoomIn() {
        return webView.zoomIn();
    }

    @Override
    public boolean canZoomOut() {
        return webView.canZoomOut();
    }

    @Override
    public boolean zoomOut() {
        return webView.zoomOut();
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
        webView.setMapTrackballToArrowKeys(setMap);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        webView.setNetworkAvailable(networkUp);
    }

    @Override
    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public void flingScroll(int vx, int vy) {
        webView.flingScroll(vx,vy);
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public int findAll(String find) {
        return webView.findAll(find);
    }

    @Override
    public void findAllAsync(String find) {
        webView.findAllAsync(find);
    }

    @Override
    public void clearMatches() {
        webView.clearMatches();
    }

    /**
     * The SDK returns its own list type, so a new X5WebBackForwardListWrapper is built on each
     * call to satisfy the interface return type.
     */
    @Override
    public IX5WebBackForwardList copyBackForwardList() {
        return new X5WebBackForwardListWrapper(webView.copyBackForwardList());
    }


    /**
     * Throws instead of returning settings; code that needs to change settings must go through
     * getWebView() and the SDK view.
     */
    @Override
    public IX5WebSettings getSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object,name);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    /**
     * The interface listener cannot be registered with the SDK directly, so a new SDK listener is
     * installed on each call, replacing the previous one.
     */
    @Override
    public void setPictureListener(IX5WebViewBase.PictureListener listener) {
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                // Passes this wrapper rather than the SDK view, so the listener receives an
                // IX5WebViewBase; the SDK's own WebView argument is dropped.
                listener.onNewPictureIfHaveContent(X5WebViewWrapper.this,picture);
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    @Override
    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return webView.getHttpAuthUsernamePassword(host,realm);
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        webView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data,mimeType,encoding);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url,additionalHttpHeaders);
    }

    /**
     * Only the bottom flag reaches the SDK; animateDuration is not used, so any value gives the
     * same scroll. pageUp below works the same way.
     */
    @Override
    public boolean pageDown(boolean bottom, int animateDuration) {
        return webView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top, int animateDuration) {
        return webView.pageUp(top);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    /**
     * Wraps the interface listener in an SDK DownloadListener; each download event passes its five
     * values (URL, user agent, content disposition, MIME type, length) on unchanged.
     */
    @Override
    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url,userAgent,contentDisposition,mimetype,contentLength);
            }
        });
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        webView.setHttpAuthUsernamePassword(host,realm,username,password);
    }

    @Override
    public void setWebViewClient(IX5WebViewClient client) {
    }

    /**
     * The cast requires the client to be a WebChromeClientProxy; any other IX5WebChromeClient
     * fails here with a ClassCastException.
     */
    @Override
    public void setWebChromeClient(IX5WebChromeClient client) {
        WebChromeClientProxy webChromeClientProxy = (WebChromeClientProxy) client;
        // The proxy builds the SDK-specific chrome client bound to parentEngine, and that client,
        // not the proxy, is what the X5 view receives.
        webView.setWebChromeClient(webChromeClientProxy.createX5Client(parentEngine));
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public Object createPrintDocumentAdapter(String documentName) {
        return webView.createPrintDocumentAdapter(documentName);
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url,postData);
    }

    /**
     * Restoring state is not supported through this wrapper and always throws, as does saveState
     * below.
     */
    @Override
    public IX5WebBackForwardList restoreState(Bundle inState) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IX5WebBackForwardList saveState(Bundle outState) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public void saveWebArchive(String filename) {
        webView.saveWebArchive(filename);
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        // The platform ValueCallback is converted to the SDK callback type; a null callback stays
        // null instead of becoming an empty wrapper.
        webView.saveWebArchive(basename, autoname, createX5ValueCallbackProxy(callback));
    }

    /**
     * Shared static helper that bridges a platform ValueCallback to the SDK callback type. A null
     * input returns null; otherwise each string the SDK delivers is handed to the original
     * callback unchanged.
     */
    public static com.tencent.smtt.sdk.ValueCallback createX5ValueCallbackProxy(final ValueCallback callback){
        if(callback == null)
            return null;
        return new com.tencent.smtt.sdk.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        };
    }



    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        return webView.showFindDialog(text,showIme);
    }

    /**
     * The interface FindListener is handed to the SDK as is, with no adapter, unlike the picture
     * and download listeners.
     */
    @Override
    public void setFindListener(IX5WebViewBase.FindListener listener) {
        webView.setFindListener(listener);
    }

    /**
     * A null SDK result is returned as null. Otherwise an anonymous adapter is returned that reads
     * type and extra from the captured SDK result each time it is asked.
     */
    @Override
    public IX5WebViewBase.HitTestResult getHitTestResult() {
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if(hitTestResult == null)
            return null;
        return new IX5WebViewBase.HitTestResult(){
            @Override
            public String getExtra() {
                return hitTestResult.getExtra();
            }

            @Override
            public int getType() {
                return hitTestResult.getType();
            }
        };
    }

    @Override
    public void dumpViewHierarchyWithProperties(BufferedWriter out, int level) {
        webView.dumpViewHierarchyWithProperties(out,level);
    }

    @Override
    public View findHierarchyView(String className, int hashCode) {
        return webView.findHierarchyView(className,hashCode);
    }

    @Override
    public void refreshPlugins(boolean reloadOpenPages) {
        webView.refreshPlugins(reloadOpenPages);
    }

    @Override
    public void computeScroll() {
        webView.computeScroll();
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public View getView() {
        return webView.getView();
    }

    @Override
    public int getVisibleTitleHeight() {
        return webView.getVisibleTitleHeight();
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        webView.setCertificate(certificate);
    }

    @Override
    public int getContentWidth() {
        return webView.getContentWidth();
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return webView.getX5WebViewExtension();
    }

    /**
     * This method already takes the SDK callback type, so no proxy is needed, unlike
     * saveWebArchive with a callback.
     */
    @Override
    public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script,resultCallback);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        webView.setOnLongClickListener(l);
    }
}
