package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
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

/**
 * 页面web view的统一接口，系统webkit与X5内核各有一个包装实现。
 */
public interface IWebView {
    void setHorizontalScrollbarOverlay(boolean b);

    void setVerticalScrollbarOverlay(boolean b);

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    boolean savePicture(Bundle b, File dest);

    boolean restorePicture(Bundle b, File src);

    void savePassword(String host, String username, String password);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void clearView();

    void setInitialScale(int scaleInPercent);

    void invokeZoomPicker();

    void requestFocusNodeHref(Message hrefMsg);

    void requestImageRef(Message msg);

    void clearFormData();

    boolean isPrivateBrowsingEnable();

    void clearSslPreferences();

    void documentHasImages(Message response);

    View getZoomControls();

    boolean canZoomIn();

    boolean zoomIn();

    boolean canZoomOut();

    boolean zoomOut();

    void setMapTrackballToArrowKeys(boolean setMap);

    void setNetworkAvailable(boolean networkUp);

    String getOriginalUrl();

    SslCertificate getCertificate();

    void flingScroll(int vx, int vy);

    void findNext(boolean forward);

    int findAll(String find);

    void findAllAsync(String find);

    void clearMatches();

    IX5WebBackForwardList copyBackForwardList();

    IX5WebSettings getSettings();

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String name);

    void setPictureListener(IX5WebViewBase.PictureListener listener);

    boolean canGoBack();

    boolean canGoForward();

    void clearCache(boolean includeDiskFiles);

    void destroy();

    Bitmap getFavicon();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    int getProgress();

    String getTitle();

    String getUrl();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    void loadData(String data, String mimeType, String encoding);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    boolean pageDown(boolean bottom, int animateDuration);

    boolean pageUp(boolean top, int animateDuration);

    void reload();

    void setDownloadListener(DownloadListener listener);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    void setWebViewClient(IX5WebViewClient client);

    void setWebChromeClient(IX5WebChromeClient client);

    void stopLoading();

    float getScale();

    boolean canGoBackOrForward(int steps);

    Picture capturePicture();

    Object createPrintDocumentAdapter(String documentName);

    int getContentHeight();

    void pauseTimers();

    void resumeTimers();

    void clearHistory();

    void onPause();

    void onResume();

    void postUrl(String url, byte[] postData);

    IX5WebBackForwardList restoreState(Bundle inState);

    IX5WebBackForwardList saveState(Bundle outState);

    void freeMemory();

    void saveWebArchive(String filename);

    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

    boolean showFindDialog(String text, boolean showIme);

    void setFindListener(IX5WebViewBase.FindListener listener);

    IX5WebViewBase.HitTestResult getHitTestResult();

    void dumpViewHierarchyWithProperties(BufferedWriter out, int level);

    View findHierarchyView(String className, int hashCode);

    void refreshPlugins(boolean reloadOpenPages);

    void computeScroll();

    void setBackgroundColor(int color);

    View getView();

    int getVisibleTitleHeight();

    void setCertificate(SslCertificate certificate);

    int getContentWidth();

    IX5WebViewExtension getX5WebViewExtension();

    void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> resultCallback);

    void setOnLongClickListener(View.OnLongClickListener l);
}
