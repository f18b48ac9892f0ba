/*
 * Adapts a stock android.webkit.WebView to the IWebView interface, whose signatures use X5 types,
 * so the system view can be driven through the same calls as an X5 view. Most methods forward
 * straight to the wrapped webView. A set of them throws UnsupportedOperationException instead. The
 * rest translate between the two type families by wrapping listeners, callbacks, hit-test results
 * and back/forward lists in small adapters. The engine given to the constructor is used only to
 * build the system chrome client in setWebChromeClient.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.cordova.core.webview.WebChromeClientProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Map;

import org.apache.cordova.engine.SystemWebViewEngine;

public class SystemWebViewWrapper implements IWebView {
    /**
     * Read only by setWebChromeClient, which hands it to WebChromeClientProxy.createSystemClient.
     */
    protected SystemWebViewEngine parentEngine;
    /**
     * The system view that every forwarding method acts on; this class never reassigns it after
     * construction.
     */
    protected WebView webView;

    /**
     * Both references are stored as given, and the forwarding methods need a non-null webView.
     */
    public SystemWebViewWrapper(SystemWebViewEngine parentEngine, WebView webView) {
        this.parentEngine = parentEngine;
        this.webView = webView;
    }

    /**
     * Returns the wrapped system view itself, so changes made through it are seen by this wrapper
     * too.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean horizontalScrollbarOverlay) {
        webView.setHorizontalScrollbarOverlay(horizontalScrollbarOverlay);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean verticalScrollbarOverlay) {
        webView.setVerticalScrollbarOverlay(verticalScrollbarOverlay);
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
    public boolean savePicture(Bundle bundle, File file) {
        // Always throws, and restorePicture below does the same, so picture save and restore
        // cannot be used through this wrapper.
        throw  new UnsupportedOperationException();
    }

    @Override
    public boolean restorePicture(Bundle bundle, File file) {
        throw  new UnsupportedOperationException();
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

    @Override
    public boolean isPrivateBrowsingEnable() {
        throw  new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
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
    public void setMapTrackballToArrowKeys(boolean setFlag) {
        webView.setMapTrackballToArrowKeys(setFlag);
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

    @Override
    public IX5WebBackForwardList copyBackForwardList() {
        // Builds a new SystemWebBackForwardListWrapper around the system history snapshot on every
        // call, so each returned list reflects history at the time of that call.
        return new SystemWebBackForwardListWrapper(webView.copyBackForwardList());
    }

    @Override
    public IX5WebSettings getSettings() {
        // Throws, so shared code must not fetch IX5WebSettings from this wrapper; system settings
        // are reachable only through the view returned by getWebView.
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

    @Override
    public void setPictureListener(final IX5WebViewBase.PictureListener pictureListener) {
        // Adapts the X5 picture listener to the system one; the listener is given this wrapper
        // rather than the system WebView, so it only ever sees the IWebView side.
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView webView, Picture picture) {
                // Runs for every picture the system view reports; this adapter does not check
                // whether the picture has content before forwarding it.
                pictureListener.onNewPictureIfHaveContent(SystemWebViewWrapper.this, picture);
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
    public void clearCache(boolean include_disk_files) {
        webView.clearCache(include_disk_files);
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
        // Negative steps move back and positive steps move forward; for example, -2 goes back two
        // entries.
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

        webView.loadUrl(url, additionalHttpHeaders);

    }

    @Override
    public boolean pageDown(boolean bottom, int days) {
        // The system pageDown takes only the bottom flag, so the days argument is not passed on;
        // pageUp below drops it in the same way.
        return webView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top, int days) {
        return webView.pageUp(top);
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public void setDownloadListener(final DownloadListener downloadListener) {
        // Each download start is relayed with the same five arguments in the same order; to change
        // the X5 listener, this method must be called again so a new adapter is installed.
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                downloadListener.onDownloadStart(url,userAgent,contentDisposition,mimetype,contentLength);
            }
        });
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        webView.setHttpAuthUsernamePassword(host,realm,username,password);
    }

    @Override
    public void setWebViewClient(final IX5WebViewClient webViewClient) {
    }

    @Override
    public void setWebChromeClient(IX5WebChromeClient ix5WebChromeClient) {
        // Precondition: the client must be a WebChromeClientProxy, because the cast throws
        // ClassCastException for any other IX5WebChromeClient; the proxy then builds the
        // system-side client bound to parentEngine.
        WebChromeClientProxy webChromeClientProxy = (WebChromeClientProxy)ix5WebChromeClient;
        webView.setWebChromeClient(webChromeClientProxy.createSystemClient(parentEngine));

    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public float getScale() {
        return webView.getScale();
    }

    public boolean canGoBackOrForward(int steps) {
        return webView.canGoBackOrForward(steps);
    }

    public Picture capturePicture() {
        return webView.capturePicture();
    }

    public Object createPrintDocumentAdapter(String documentName) {
        return webView.createPrintDocumentAdapter(documentName);
    }

    public int getContentHeight() {
        return webView.getContentHeight();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void postUrl(String url, byte[] data) {
        webView.postUrl(url,data);
    }

    /**
     * Saving and restoring state both throw, so this view's history cannot be persisted through
     * these calls.
     */
    public IX5WebBackForwardList restoreState(Bundle inState) {
        throw  new UnsupportedOperationException();
    }

    public IX5WebBackForwardList saveState(Bundle outState) {
        throw new UnsupportedOperationException();
    }

    public void freeMemory() {
        webView.freeMemory();
    }

    public void saveWebArchive(String filename) {
        webView.saveWebArchive(filename);
    }

    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        webView.saveWebArchive(basename,autoname,callback);

    }

    public boolean showFindDialog(String text, boolean showIme) {
        return webView.showFindDialog(text,showIme);
    }

    public void setFindListener(final IX5WebViewBase.FindListener findListener) {
        // Passes find results through unchanged: the active match ordinal, the match count, and
        // whether counting has finished.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                findListener.onFindResultReceived(activeMatchOrdinal,numberOfMatches,isDoneCounting);
            }
        });
    }

    public IX5WebViewBase.HitTestResult getHitTestResult() {
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // A null system result is returned as null rather than wrapped.
        if(hitTestResult==null){
            return null;
        }
        // The adapter reads type and extra from the captured system result on every call, so both
        // describe the hit test made here, not any later touch.
        return new IX5WebViewBase.HitTestResult() {
            @Override
            public int getType() {
                return hitTestResult.getType();
            }

            @Override
            public String getExtra() {
                return hitTestResult.getExtra();
            }
        };
    }

    /**
     * Like findHierarchyView, refreshPlugins, getView, getVisibleTitleHeight, getContentWidth and
     * getX5WebViewExtension, this throws instead of returning a default value.
     */
    public void dumpViewHierarchyWithProperties(BufferedWriter out, int level) {
        throw new UnsupportedOperationException();
    }

    public View findHierarchyView(String className, int hashCode) {
        throw new UnsupportedOperationException();
    }

    public void refreshPlugins(boolean reloadOpenPages) {
        throw new UnsupportedOperationException();
    }

    public void computeScroll() {
        webView.computeScroll();
    }

    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    /**
     * Throws, so callers that need the Android View must use getWebView instead.
     */
    public View getView() {
        throw new UnsupportedOperationException();
    }

    public int getVisibleTitleHeight() {
        throw new UnsupportedOperationException();
    }

    public void setCertificate(SslCertificate certificate) {
        webView.setCertificate(certificate);

    }

    public int getContentWidth() {
        throw new UnsupportedOperationException();
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> resultCallback) {
        // The X5 callback is turned into a system ValueCallback; a null callback stays null, so
        // the script runs with no result listener.
        webView.evaluateJavascript(script,createSysValueCallbackProxy(resultCallback));
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        webView.setOnLongClickListener(l);
    }

    /**
     * Static so it needs no wrapper instance; it uses raw types on both sides, and the returned
     * proxy forwards each String result unchanged, so a script that evaluates to 2 delivers the
     * string "2" to the X5 callback.
     */
    public static ValueCallback createSysValueCallbackProxy(final com.tencent.smtt.sdk.ValueCallback valueCallback) {
        if(valueCallback==null){
            return null;
        }
        return new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                valueCallback.onReceiveValue(value);
            }
        };
    }
}
