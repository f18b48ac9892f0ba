package com.quaviro.sled.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bingo.sso.client.android.SSOClientBuilder;
import bingo.touch.link.FaceRecognition.FaceVerifyPlugin;

import com.quaviro.cordova.core.webview.LcCordovaWebView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.download.WebViewDownloadListener;
import com.quaviro.sled.file.FileOptionSheet;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.httpclient.BGWebViewClient;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.MyWebChromeClient;
import com.quaviro.sled.imagepicker.ImagePickerPlugin;
import com.quaviro.sled.imagepicker.MethodChannel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Besides the page itself, this fragment owns the WebView's timeout timer, loading spinner,
 * progress bar, file chooser, download handling and long-press sheet, and tears them down in
 * onDetach.
 */
public class CordovaWebviewFragment extends CMBaseFragment {
    private static final String TAG = "CordovaWebviewFragment";

    /**
     * Prefix of the command URL that makes the page drop and resync stored login cookies; it is
     * matched with startsWith in shouldOverrideUrlLoading.
     */
    public static final String SCHEME_LINK_REFRESH_LOGIN_COOKIES = "link://refreshLoginCookies";

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Normalised start URL built by setUrl; goBack compares history entries against it to decide
     * when web history is exhausted.
     */
    protected String url;
    protected String originUrl;
    /**
     * Default for sending defaultHeaders; loadUrlOnWebview can override it per URL.
     */
    protected boolean isUseDefaultHeaders;

    /**
     * Overlay shown on a load error or a 60-second timeout; tapping it hides it and reloads.
     */
    protected View timeoutLayout;
    /**
     * Timer started in onPageStarted and cancelled by onPageFinished, load errors, downloads and
     * onDetach.
     */
    protected Disposable timeoutSub;
    /**
     * Subscription for the cookie-sync step of loadUrl, kept so onDetach can cancel a pending
     * load.
     */
    protected Disposable loadSub;

    /**
     * Headers attached to WebView loads when loadUrlOnWebview decides to use them: the refresh
     * marker plus an optional Authorization bearer value.
     */
    protected Map<String, String> defaultHeaders = new HashMap<String, String>();

    /**
     * URLs recorded from navigations without a hit-test result; goBack will not step back onto any
     * of them.
     */
    protected List<String> redirectUrls = new ArrayList<String>();

    protected SystemWebView webView;

    protected FrameLayout webViewContainer;

    /**
     * Source fields set by setSource and copied onto every FileModel that createFileModel builds,
     * and also passed to the picture browser intent.
     */
    protected int sourceType;
    protected String sourceId;
    protected String sourceName;

    protected String sourceDisplayName;

    protected Listener listener;

    /**
     * When true, onPageFinished injects the image click script so tapping an image opens the
     * native picture browser.
     */
    protected boolean isSupportOpenOriginalImage = ATCompileUtil.ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE;

    protected BGWatermarkView watermarkView;

    /**
     * Time of the last accepted access-token refresh, used to throttle handleRefreshAccessToken to
     * one per minute.
     */
    protected long lastRefreshTokenTime;

    /**
     * Passed to the long-press FileOptionSheet to allow or hide its collect option.
     */
    protected boolean isCollectEnable = false;

    /**
     * Page load progress bar, driven 0–100 by onProgressChanged and hidden when loading ends or a
     * download starts.
     */
    protected ProgressBar mLoadProgressBar;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cordova_webview_fragment, null);
    }

    public CordovaWebviewFragment setUrl(String url) {
        String urlTemp = ATCompileUtil.tryReplaceUamHold(url);

        urlTemp = ATCompileUtil.checkReplaceUrl(ATCompileUtil.tryCompatUrlForSZGA(HttpRequest.isStartWithHTTP(urlTemp) ? urlTemp : "http://" +  urlTemp));

        this.url = urlTemp.replace("${TimeMillis}", System.currentTimeMillis() + "");
        this.originUrl = this.url;

        return this;
    }

    public CordovaWebviewFragment setListener(Listener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Records where the page came from. inlineMsgId decides read-only behaviour for downloads,
     * long-press and the watermark, and it is copied, with the other source fields, into every
     * FileModel.
     */
    public CordovaWebviewFragment setSource(boolean isUseDefaultHeaders,
                                            String inlineMsgId,
                                            int sourceType,
                                            String sourceId,
                                            String sourceName,
                                            String sourceDisplayName) {
        this.isUseDefaultHeaders = isUseDefaultHeaders;
        this.inlineMsgId = inlineMsgId;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.sourceDisplayName = sourceDisplayName;

        return this;
    }


    public CordovaWebviewFragment setCollectEnable(boolean enable) {
        this.isCollectEnable = enable;

        return this;
    }

    public CordovaWebviewFragment setSupportOpenOriginalImage(boolean isSupportOpenOriginalImage) {
        this.isSupportOpenOriginalImage = isSupportOpenOriginalImage;

        return this;
    }

    @Override
    protected void initViews() {
        super.initViews();

        timeoutLayout = findViewById(R.id.timeout_layout);

        // The inflated root must itself be a SwipeRefreshLayout, or this cast fails.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView;
        ViewUtil.initSwipeRefreshLayoutStyle(mSwipeRefreshLayout);

        mLoadProgressBar = (ProgressBar) findViewById(R.id.pb_link_webview);
        // Range 0–100 matches the newProgress values that onProgressChanged passes in.
        mLoadProgressBar.setMax(100);
        mLoadProgressBar.setProgress(0);

        webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        watermarkView = (BGWatermarkView) findViewById(R.id.watermark_view);

        // Runs last because initWebview uses the container, timeout layout, progress bar and swipe
        // layout found above.
        initWebview();
    }

    protected void initWebview() {
        CordovaPreferences preferences = new CordovaPreferences();
        preferences.set("AppendUserAgent", "linkmessenger v1");

        // Plugin entries and preferences come from the app's Cordova config.xml; the parsed
        // preferences configure the engine and the web view.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getContext());
        CordovaPreferences pluginPreferences = parser.getPreferences();

        SystemWebViewEngine webViewEngine = (SystemWebViewEngine) CordovaWebViewImpl.createEngine(getContext(), pluginPreferences);

        // The Cordova interface is bound to the host activity, which must be an AppCompatActivity
        // for this cast to succeed.
        final LcCordovaWebView cordovaWebView = new LcCordovaWebView(webViewEngine,
                new CordovaInterfaceImpl((AppCompatActivity) getActivity2()),
                parser.getPluginEntries(),
                pluginPreferences);
        webViewContainer.addView(cordovaWebView.getView());

        this.webView = (SystemWebView) cordovaWebView.getView();

        // Exposes JavascriptObject as window.link; the injected image script calls
        // window.link.openImage through it.
        this.webView.addJavascriptInterface(new JavascriptObject(), "link");

        // Copies each cookie from the HTTP client's store into the WebView cookie manager as
        // "name=value; domain=...", set against the current url. setUrl therefore has to run
        // before the view is created.
        CookieManager cookieManager = CookieManager.getInstance();
        CookieStore cookieStore = HttpRequest.getCookieStore();//Cookie管理器
        if (null != cookieStore) {
            ArrayList<Cookie> cookies = new ArrayList<>(cookieStore.getCookies());
            for (Cookie cookie : cookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                cookieManager.setCookie(url, cookieString);
                CookieSyncManager.getInstance().sync();
            }
        }

        // Always sent with default-header loads until a successful handleRefreshAccessToken
        // removes it.
        defaultHeaders.put("handle-refresh-token", "true");
        setAccessTokenToHeader();

        // Holds the most recent download URL. It is shared by the download listener and
        // onReceivedError, so a download's aborted navigation does not show the timeout overlay.
        final OObject<String> downloadUrl = new OObject<>();

        this.webView.setWebViewClient(
                new DebugSystemWebViewClient(webViewEngine, new BGWebViewClient() {
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        if (failingUrl.startsWith("link://")) {
                            return;
                        }
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // If the failing URL matches the recorded download URL according to
                        // StringUtil, the error is expected and no overlay is shown.
                        if (StringUtil.isEqualsNoCaseEmptyOrNull(downloadUrl.get(), failingUrl))
                            return;
                        timeoutLayout.setVisibility(View.VISIBLE);
                        if (timeoutSub != null && !timeoutSub.isDisposed())
                            timeoutSub.dispose();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        LogPrint.debug(TAG, "onPageStarted->url:" + url);

                        // Shows the pull-to-refresh spinner for the whole page load;
                        // onPageFinished or the timeout turns it off.
                        mSwipeRefreshLayout.setRefreshing(true);
                        super.onPageStarted(view, url, favicon);

                        // Any earlier timer is cancelled first, so only one 60-second timeout runs
                        // per navigation.
                        if (timeoutSub != null && !timeoutSub.isDisposed())
                            timeoutSub.dispose();
                        // The timer fires on the main thread because it changes views. If
                        // onPageFinished has not cancelled it within 60 seconds, the overlay
                        // appears and the spinner stops.
                        timeoutSub = Observable.timer(60, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        timeoutLayout.setVisibility(View.VISIBLE);
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                }, new EmptyThrowableAction());
                    }

                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        LogPrint.debug(TAG, "onPageFinished->url:" + url);
                        // The finished page cancels the timeout. Swipe-to-refresh is also disabled
                        // after loading, so the pull gesture has no effect on a loaded page.
                        if (timeoutSub != null && !timeoutSub.isDisposed())
                            timeoutSub.dispose();
                        if (mLoadProgressBar.getVisibility() != View.GONE)
                            mLoadProgressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(false);
                        super.onPageFinished(view, url);

                        if (isSupportOpenOriginalImage) {
                            // Script that adds an onclick handler to every img that has none. On a
                            // click it collects the visible images (those with no ancestor whose
                            // inline style is display:none), finds the clicked one's index and
                            // calls window.link.openImage. Example: three images where the
                            // second's parent is hidden; clicking the third sends [first, third]
                            // with index 1. It re-runs whenever an inserted node's HTML contains
                            // "<img".
                            String onClickFunc = "var addClickForImgFunc = function(imgs) {\n" +
                                    "\tvar imgs = document.getElementsByTagName('img');\n" +
                                    "\tfor (var i = 0,len = imgs.length; i < len; i++) {\n" +
                                    "\t\tvar img = imgs[i];\n" +
                                    "\t\tif (!img.onclick) {\n" +
                                    "\t\t\t(function () {\n" +
                                    "\t\t\t\timg.onclick = function () {\n" +
                                    "\t\t\t\t\tvar imgs = [];\n" +
                                    "\t\t\t\t\tvar imgsTmp = document.getElementsByTagName('img');\n" +
                                    "\t\t\t\t\tfor (var i = 0, len = imgsTmp.length; i < len; i++) {\n" +
                                    "\t\t\t\t\t\tvar img = imgsTmp[i];\n" +
                                    "\t\t\t\t\t\tvar parent = img;\n" +
                                    "\t\t\t\t\t\tvar isVisible=true;\n" +
                                    "\t\t\t\t\t\twhile(parent){\n" +
                                    "\t\t\t\t\t\t\tif(parent.style.display=='none'){\n" +
                                    "\t\t\t\t\t\t\t\tisVisible=false;\n" +
                                    "\t\t\t\t\t\t\t\tbreak;\n" +
                                    "\t\t\t\t\t\t\t}\n" +
                                    "\t\t\t\t\t\t\tparent = parent.parentElement;\n" +
                                    "\t\t\t\t\t\t}\n" +
                                    "\t\t\t\t\t\tif(isVisible){\n" +
                                    "\t\t\t\t\t\t\timgs.push(img);\n" +
                                    "\t\t\t\t\t\t}\n" +
                                    "\t\t\t\t\t}\n" +
                                    "\t\t\t\t\tvar imgUrls = [];\n" +
                                    "\t\t\t\t\tvar index = 0;\n" +
                                    "\t\t\t\t\tfor (var i = 0, len = imgs.length; i < len; i++) {\n" +
                                    "\t\t\t\t\t\tvar img = imgs[i];\n" +
                                    "\t\t\t\t\t\tif (img == this) {\n" +
                                    "\t\t\t\t\t\t\tindex = i;\n" +
                                    "\t\t\t\t\t\t}\n" +
                                    "\t\t\t\t\t\timgUrls.push(img.src);\n" +
                                    "\t\t\t\t\t}\n" +
                                    "\t\t\t\t\twindow.link.openImage(imgUrls, index);\n" +
                                    "\t\t\t\t\treturn true;\n" +
                                    "\t\t\t\t};\n" +
                                    "\t\t\t})();\n" +
                                    "\t\t}\n" +
                                    "\t}\n" +
                                    "}\n" +
                                    "document.addEventListener(\"DOMNodeInserted\",function(e) {\n" +
                                    "\tif(!e.target.outerHTML)\n" +
                                    "\t\treturn;\n" +
                                    "\tif(e.target.outerHTML.indexOf(\"<img\") != -1){\n" +
                                    "\t\taddClickForImgFunc();\n" +
                                    "\t}\n" +
                                    "});\n" +
                                    "addClickForImgFunc();";
                            WebviewUtil.evaluateJavascript(webView, onClickFunc);
                        }

                        // The stored access token is handed to the page as window.__accessToken,
                        // but only when the URL is on a server host, so other sites never receive
                        // it.
                        String accessToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
                        String script = String.format("window.__accessToken='%s';", accessToken);

                        if (WebviewUtil.isServerHost(url)) {
                            WebviewUtil.evaluateJavascript(webView, script);
                        }

                        // Runs the form-fill script for every configured domain that the URL's
                        // host belongs to. Each "${key}" in the script is replaced by the matching
                        // user value; keys with a null value leave their placeholder in place.
                        Map<String, String> scriptInterceptMap = getScriptInterceptMap();
                        for (String domain : scriptInterceptMap.keySet()) {
                            if (WebviewUtil.isHostOfDomain(url, domain)) {
                                Map<String, String> scriptVariableMap = getScriptVariableMap();

                                script = scriptInterceptMap.get(domain);
                                for (Map.Entry<String, String> entry : scriptVariableMap.entrySet()) {
                                    String key = entry.getKey();
                                    String val = entry.getValue();

                                    if (val != null) {
                                        script = script.replace("${" + key + "}", val);
                                    }
                                }

                                WebviewUtil.evaluateJavascript(webView, script);
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogPrint.debug(TAG, "shouldOverrideUrlLoading->url:" + url);
                        // Within 1000 ms of a goBack, a request to reload the page that was
                        // current when back was pressed is treated as a bounce. Example: back
                        // pressed at t=0 on page A; at t=400 A is requested again, so goBack runs
                        // again instead of loading it.
                        long timeNow = System.currentTimeMillis();
                        if (((timeNow - currentTimeWhenBack) < 1000) && url.equals(currentUrlWhenBack)) {
                            goBack();
                            return true;
                        }
                        // Everything after "tel:" is passed to Util.callPhone, and the WebView
                        // does not load the URL.
                        if (url.toLowerCase().startsWith("tel:")) {
                            String tel = url.substring("tel:".length());
                            Util.callPhone(getActivity(), tel);
                            return true;
                        }
                        // URLs that arrive without a hit-test result are remembered in
                        // redirectUrls, so goBack later treats them as non-returnable.
                        WebView.HitTestResult hr = view.getHitTestResult();
                        if (hr == null) {
                            redirectUrls.add(url);
                        }
                        String schemaLink = "link://cgi-bin/authorize";
                        String startText = schemaLink + "?returnUrl=";
                        // Command URLs are checked in a fixed order and each one is consumed, so
                        // none of them ever reaches the WebView.
                        if (url.startsWith(schemaLink)) {
                            handleCgi(url);
                            return true;
                        } else if (url.startsWith("link://close")) {
                            handleClose();
                            return true;
                        } else if (url.startsWith("link://refreshAccessToken")) {
                            handleRefreshAccessToken(url);
                            return true;
                        } else if (url.startsWith(SCHEME_LINK_REFRESH_LOGIN_COOKIES)) {
                            handleRefreshLoginCookies(url);
                            return true;
                        }
                        // Any other non-HTTP scheme goes to an ACTION_VIEW intent. A failure, such
                        // as no matching app, is only logged, and the URL is still consumed.
                        if (!HttpRequest.isStartWithHTTP(url)) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                                startActivity(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        // HTTP URLs without a fragment are reloaded through loadUrl, so cookies
                        // are resynced and the header rules apply. URLs with a "#" are left to the
                        // WebView, so in-page anchors do not trigger a full load.
                        if (!url.contains("#")) {
                            loadUrl(url, true);
                            return true;
                        }
                        return false;
                    }
                }));

        // Fullscreen video swaps between the non-video and video layouts; each toggle is forwarded
        // to the listener with its rotation and fullscreen flags.
        VideoEnabledWebChromeClient videoEnabledWebChromeClient = new VideoEnabledWebChromeClient(findViewById(R.id.nonVideoLayout), (ViewGroup) findViewById(R.id.videoLayout), this.webView);
        videoEnabledWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean rotation, boolean fullscreen) {
                if (listener != null) {
                    listener.toggledFullscreen(rotation, fullscreen);
                }
            }
        });

        this.webView.setWebChromeClient(
                new DebugSystemWebChromeClient(webViewEngine, new MyWebChromeClient(videoEnabledWebChromeClient) {
                    @Override
                    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                        // Asks the user through WebviewUtil and grants or denies the origin
                        // without retaining the choice.
                        WebviewUtil.askForLocation(getActivity(), origin, allow -> callback.invoke(origin, allow, false));
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }

                    @Override
                    public boolean onShowFileChooser(WebView mWebView, final ValueCallback<Uri[]> uploadFile, WebChromeClient.FileChooserParams fileChooserParams) {
                        // Ensures uploadFile is answered at most once on the sheet path. A sheet
                        // dismissed without a choice reports null in hide. When an option is
                        // picked, isHandled is set before hide, so hide does not overwrite the
                        // real result.
                        final OObject<Boolean> isHandled = new OObject<>(false);
                        Method.Action cameraAction = new Method.Action() {
                            @Override
                            public void invoke() {
                                ImagePickerPlugin.takeImageWithCamera(new MethodChannel.Result() {
                                    @Override
                                    protected void success(Object result) {
                                        // The camera plugin returns a file path string, which
                                        // becomes a single file Uri; a null result or an error
                                        // answers the page with null.
                                        if (result == null) {
                                            uploadFile.onReceiveValue(null);
                                        } else {
                                            File file = new File((String) result);
                                            Uri uri = Uri.fromFile(file);
                                            uploadFile.onReceiveValue(new Uri[]{uri});
                                        }
                                    }

                                    @Override
                                    protected void error(String errorCode, String errorMessage, Object errorDetails) {
                                        uploadFile.onReceiveValue(null);
                                    }
                                });
                            }
                        };
                        Method.Action chooseFileAction = new Method.Action() {
                            @Override
                            public void invoke() {
                                // Adapts the single-Uri chooser result to the Uri[] the page
                                // expects, passing null through for a cancelled choice.
                                ValueCallback chosenFileCallback = new ValueCallback<Uri>() {
                                    @Override
                                    public void onReceiveValue(Uri uri) {
                                        uploadFile.onReceiveValue(uri == null ? null : new Uri[]{uri});
                                    }
                                };
                                openFileChooser(chosenFileCallback);
                            }
                        };

                        boolean isCaptureEnabled = false;

                        // The capture flag is only read on API 21 and above; on older versions the
                        // choice sheet is always shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 21
                            isCaptureEnabled = fileChooserParams.isCaptureEnabled();
                        }

                        if (isCaptureEnabled) {
                            cameraAction.invoke();
                        } else {
                            final ActionSheet actionSheet = new ActionSheet(baseActivity) {
                                @Override
                                public void hide(long duration) {
                                    super.hide(duration);
                                    if (!isHandled.get()) {
                                        uploadFile.onReceiveValue(null);
                                        isHandled.set(true);
                                    }
                                }
                            };

                            // Labels and actions share positions: 0 takes a picture, 1 picks a
                            // file, and the sheet's position indexes actions directly.
                            String[] array = new String[]{
                                    UITools.getString(R.string.take_a_picture),
                                    UITools.getString(R.string.select_file)
                            };

                            final Method.Action[] actions = new Method.Action[]{
                                    cameraAction,
                                    chooseFileAction
                            };

                            actionSheet.show(array, new Method.Action1<Integer>() {
                                @Override
                                public void invoke(Integer position) {
                                    actions[position].invoke();
                                    isHandled.set(true);
                                    actionSheet.hide();
                                }
                            });
                        }

                        return true;
                    }

                    @Override
                    public void openFileChooser(final ValueCallback<Uri> uploadFile) {
                        // Any openable content type may be chosen. The result is the returned data
                        // Uri, or null when the activity is cancelled or returns no data.
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");

                        BaseActivity baseActivity = getBaseActivity();
                        baseActivity.startActivityForResult(
                                Intent.createChooser(i, UITools.getLocaleTextResource(R.string.please_select_file)),
                                new BaseActivity.ActivityResultActionStatic(baseActivity) {
                                    @Override
                                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                                        Uri result = data != null && resultCode == Activity.RESULT_OK
                                                ? data.getData()
                                                : null;
                                        uploadFile.onReceiveValue(result);
                                    }
                                });
                    }

                    // Older overloads ignore the accept type and capture hints and use the same
                    // generic chooser.
                    @Override
                    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                        openFileChooser(uploadMsg);
                    }

                    @Override
                    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                        openFileChooser(uploadMsg);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if (listener != null)
                            listener.onReceivedTitle(title);
                    }


                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        LogPrint.debug(TAG, "onProgressChanged->newProgress:" + newProgress);
                        // At 100 the bar is hidden; below that it is shown if needed and updated.
                        if (newProgress == 100) {
                            mLoadProgressBar.setVisibility(View.GONE);
                        } else {
                            if (mLoadProgressBar.getVisibility() != View.VISIBLE) {
                                mLoadProgressBar.setVisibility(View.VISIBLE);
                            }
                            mLoadProgressBar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                }));
        this.webView.setDownloadListener(
                new WebViewDownloadListener(getActivity()) {
                    @Override
                    public void onDownloadStart(String tmpUrl, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        // Records the URL so the matching load error is ignored, and stops all
                        // loading indicators because no page will finish.
                        downloadUrl.set(tmpUrl);
                        if (timeoutSub != null && !timeoutSub.isDisposed())
                            timeoutSub.dispose();
                        if (mLoadProgressBar.getVisibility() != View.GONE)
                            mLoadProgressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(false);
                        // Downloads are blocked with a toast for read-only messages; otherwise the
                        // base listener handles the download.
                        final boolean isMsgReadOnly = DMessageModel.isMsgReadOnly(inlineMsgId);

                        if (isMsgReadOnly) {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_messages_preview_is_not_supported), Toast.LENGTH_SHORT);
                            return;
                        }

                        super.onDownloadStart(tmpUrl, userAgent, contentDisposition, mimetype, contentLength);
                    }

                    @Override
                    protected void onActionSheetHide() {
                        super.onActionSheetHide();
                        mLoadProgressBar.setVisibility(View.GONE);
                    }
                }
        );

        // Long-pressing an image opens a file option sheet for it and consumes the press. For
        // read-only messages or safe mode, any other long-press is consumed to suppress the
        // WebView's default behaviour. Otherwise it returns false. Exceptions, including an
        // IOException from createFileModel, are only logged and fall through to false.
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    WebView.HitTestResult result = CordovaWebviewFragment.this.webView.getHitTestResult();
                    if (null == result)
                        return false;
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE ||
                            type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        String url = result.getExtra();
                        FileModel fileModel = createFileModel(url);

                        FileOptionSheet optionSheet = new FileOptionSheet(getBaseActivity(), fileModel);
                        optionSheet.setCollectEnable(isCollectEnable);
                        optionSheet.show();
                        return true;
                    }

                    if (DMessageModel.isMsgReadOnly(inlineMsgId) || SystemConfigModel.isEnableSafeMode()) {
                        return true;
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    /**
     * The watermark shows only when the message is read-only and chat watermarks are enabled. On
     * API 23 and above it scrolls in step with the page.
     */
    protected void initWatermarkView() {
        boolean isMsgReadOnly = DMessageModel.isMsgReadOnly(inlineMsgId);
        if (isMsgReadOnly && SystemConfigModel.isShowChatWatermark()) {
            watermarkView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        watermarkView.scroll_XY(scrollX, scrollY);
                    }
                });
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Retry path: hides the overlay and reloads the current page rather than the original url.
        timeoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutLayout.setVisibility(View.INVISIBLE);
                webView.reload();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First load of the URL given to setUrl, once all views and the WebView are set up.
        loadUrl(url, false);
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Back is handled by web history when goBack returns true; otherwise the host handles it.
        return goBack();
    }

    @Override
    public void onDetach() {
        // Timers and the pending load are cancelled before the WebView is destroyed, so no
        // callback touches a destroyed view.
        super.onDetach();
        if (timeoutSub != null && !timeoutSub.isDisposed())
            timeoutSub.dispose();
        if (loadSub != null && !loadSub.isDisposed())
            loadSub.dispose();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * URL and time of the last in-page back, used by shouldOverrideUrlLoading to detect a bounce
     * back to the same page.
     */
    protected long currentTimeWhenBack;
    protected String currentUrlWhenBack;

    /**
     * Checks the current history entry and returns false, leaving back to the host, when it
     * contains a login ticket, is not HTTP, equals the start url or is a recorded redirect.
     * Otherwise it records the bounce-detection state, hides the keyboard and goes back after 200
     * ms, returning true.
     */
    private boolean goBack() {
        LogPrint.debug(TAG, "goBack");
        if (webView.canGoBack()) {
            WebBackForwardList forwardList = webView.copyBackForwardList();
            if (forwardList.getSize() > 0) {
                String hisUrl = forwardList.getItemAtIndex(forwardList.getCurrentIndex()).getUrl();
                if (hisUrl.contains("login_ticket=")) {
                    return false;
                }
                if (!hisUrl.toLowerCase().startsWith("http")) {
                    return false;
                }
                if (hisUrl.equals(url) || redirectUrls.contains(hisUrl)) {
                    return false;
                }
                currentUrlWhenBack = webView.getUrl();
                currentTimeWhenBack = System.currentTimeMillis();
                InputMethodManager.hideSoftInputFromWindow();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.goBack();
                    }
                }, 200);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds "Bearer <token>" only for a non-empty token, for example "abc" becomes "Bearer abc". An
     * empty token leaves any earlier Authorization value unchanged.
     */
    protected void setAccessTokenToHeader() {
        String accessToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        if (!TextUtils.isEmpty(accessToken)) {
            defaultHeaders.put("Authorization", "Bearer " + accessToken);
        }
    }

    /**
     * Shows the spinner, then syncs login cookies on an IO thread when logged in. On the main
     * thread the URL is loaded whether the sync completed or failed, so a sync error never blocks
     * the page.
     */
    protected void loadUrl(final String url, final boolean isRedirect) {
        mSwipeRefreshLayout.setRefreshing(true);

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    if (ModuleApiManager.getAuthApi().isLogin()) {
                        LoginCookiesManager manager = new LoginCookiesManager();
                        manager.syncWebviewCookies();
                    }
                    emitter.onComplete();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDetach can cancel a sync that is still running.
                        loadSub = d;
                    }

                    @Override
                    public void onComplete() {
                        loadUrlOnWebview(url, isRedirect);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadUrlOnWebview(url, isRedirect);
                    }

                    @Override
                    public void onNext(Object value) {

                    }
                }
        );
    }


    /**
     * Rejects a command without a returnUrl on a server host. Otherwise it shows a placeholder
     * page while a background thread fetches a login token and loads returnUrl with a login_ticket
     * parameter on the UI thread. That final load calls loadUrlOnWebview directly, skipping the
     * cookie sync.
     */
    protected void handleCgi(String url) {
        Map<String, String> params = RequestContext.getUrlParams(url);
        if (params.containsKey("returnUrl") == false || !WebviewUtil.isServerHost(params.get("returnUrl"))) {
            LogPrint.error("缺失returnUrl参数或其不在应用的服务器上");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
            return;
        }
        final String returnUrl = params.get("returnUrl");
        Thread thread = new Thread() {
            // Retries with tryTime 2, 1 and 0, so there are three attempts, each failure
            // refreshing the token first. A failure at 0 throws, which ends in the login-failed
            // toast.
            public void doLogin(int tryTime) {
                try {
                    SSOClientBuilder ssoClientBuilder = new SSOClientBuilder().
                            setClientId("clientId").
                            setClientSecret("clientSecret").
                            setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
                    String loginTicket;
                    try {
                        loginTicket = ModuleApiManager.getAuthApi().getLoginToken();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        if (tryTime <= 0)
                            throw new Exception("try fail!");
                        HttpRequestClient.updateRefreshToken();
                        doLogin(tryTime - 1);
                        return;
                    }
                    // goBack refuses history entries containing login_ticket, so backing out does
                    // not replay this ticketed URL.
                    final String url = RequestContext.appendQueryParam(returnUrl, "login_ticket", loginTicket);
                    LogPrint.debug(url);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUrlOnWebview(url, false);
                        }
                    });
                } catch (Exception e) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.login_fail), Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                doLogin(2);
            }
        };
        thread.start();
        // Shows the "logging in" text page immediately, while the background thread works.
        webView.loadData(UITools.getLocaleTextResource(R.string.in_the_login), "text/html; charset=UTF-8", null);
    }

    protected void handleRefreshAccessToken(final String url) {
        // Throttles to one refresh per 60,000 ms. Example: last refresh at 10 s and a request at
        // 50 s gives 40,000 < 60,000, so the request is refused with a text page.
        if (System.currentTimeMillis() - lastRefreshTokenTime < 1000 * 60) {
            webView.loadData("不允许频繁刷新tokne", "text/html; charset=UTF-8", null);
            return;
        }

        Map<String, String> params = RequestContext.getUrlParams(url);
        if (params.containsKey("returnUrl") == false) {
            LogPrint.error("缺失returnUrl参数");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
            return;
        }

        final String returnUrl = params.get("returnUrl");
        // The timestamp is taken before the async work, so a second request during the refresh is
        // also throttled.
        lastRefreshTokenTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    // After a successful refresh the handle-refresh-token marker is dropped, and
                    // Authorization is rebuilt from the newly stored token.
                    HttpRequestClient.updateRefreshToken();
                    defaultHeaders.remove("handle-refresh-token");
                    setAccessTokenToHeader();
                    lastRefreshTokenTime = System.currentTimeMillis();

                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Void>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // On success returnUrl goes through the full loadUrl path with cookie
                        // sync; on failure a short text page is shown.
                        loadUrl(returnUrl, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        webView.loadData("刷新token失败", "text/html; charset=UTF-8", null);
                    }

                    @Override
                    public void onNext(Void value) {

                    }
                }
        );
    }


    /**
     * Time of the last successful cookie refresh; unlike the token throttle, it is only set after
     * the sync succeeds, so a failed attempt can be retried immediately.
     */
    protected long lastRefreshLoginCookiesTime;

    protected void handleRefreshLoginCookies(final String url) {
        if (System.currentTimeMillis() - lastRefreshLoginCookiesTime < 1000 * 60) {
            webView.loadData("不允许频繁刷新login cookies", "text/html; charset=UTF-8", null);
            return;
        }

        Map<String, String> params = RequestContext.getUrlParams(url);
        // This command reads "return_url", with an underscore, unlike the "returnUrl" used by the
        // other two commands.
        if (params.containsKey("return_url") == false) {
            LogPrint.error("缺失return_url参数");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
            return;
        }

        final String returnUrl = params.get("return_url");
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // Stored login cookies are deleted before the sync, so the manager has to
                    // fetch them again.
                    DLoginCookieModel.deleteAll();
                    LoginCookiesManager manager = new LoginCookiesManager();
                    manager.syncWebviewCookies();
                    lastRefreshLoginCookiesTime = System.currentTimeMillis();

                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The return URL is loaded whether or not the refresh succeeded.
                        loadUrl(returnUrl, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadUrl(returnUrl, false);
                    }

                    @Override
                    public void onNext(Object value) {

                    }
                }
        );
    }

    protected void handleClose() {
        finish();
    }


    /**
     * Message id set by setSource; DMessageModel uses it to decide read-only behaviour, and it is
     * copied into each FileModel.
     */
    private String inlineMsgId;


    /**
     * options names a page JavaScript function that is called with a result JSON, for example "cb"
     * becomes "cb({...});". An empty name does nothing, and nothing happens if the activity is
     * finishing or destroyed. Bridge calls arrive off the main thread, so the verify UI is started
     * on the UI thread.
     */
    private void startFaceVerify(final String options, final JSONObject jsonObject, final Method.Func1<JSONObject, String> package_face_data_callback) {
        if (TextUtils.isEmpty(options)) {
            return;
        }
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ModuleApiManager.getFaceVerifyApi().getFaceData(
                            getBaseActivity(),
                            IFaceVerifyApi.UseFor.Security,
                            jsonObject,
                            new Method.Action2<Activity, JSONObject>() {
                                @Override
                                public void invoke(Activity activity, JSONObject jsonObject) {
                                    // The default success payload has code 0. When a packaging
                                    // callback is given, its return value replaces it under
                                    // "data"; if building that fails, the default payload is sent.
                                    String data = FaceVerifyPlugin.getResuleObject(UITools.getLocaleTextResource(R.string.success), 0).toString();
                                    if (package_face_data_callback != null) {
                                        try {
                                            JSONObject success = FaceVerifyPlugin.getResuleObject("", 0);
                                            success.put("data", package_face_data_callback.invoke(jsonObject));
                                            data = success.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    WebviewUtil.evaluateJavascript(webView, StringUtil.format(options + "(%s);", data));
                                }
                            },
                            new Method.Action2<Integer, String>() {
                                @Override
                                public void invoke(Integer code, String message) {
                                    // Failures pass their own code and message through;
                                    // cancellation reports code 1 with the cancelled text.
                                    WebviewUtil.evaluateJavascript(webView, StringUtil.format(options + "(%s);", FaceVerifyPlugin.getResuleObject(message, code).toString()));
                                }
                            },
                            new Method.Action() {
                                @Override
                                public void invoke() {
                                    WebviewUtil.evaluateJavascript(webView, StringUtil.format(options + "(%s);", FaceVerifyPlugin.getResuleObject(UITools.getLocaleTextResource(R.string.canceled), 1).toString()));
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * Methods here are called from page JavaScript through window.link, on a WebView background
     * thread rather than the main thread.
     */
    public class JavascriptObject {
        @JavascriptInterface
        public void openImage(String[] imageUrls, int position) {
            try {
                final String currentImageUrl = imageUrls[position];
                int index = 0;
                ArrayList<FileModel> fileModels = new ArrayList<>();
                for (int i = 0; i < imageUrls.length; i++) {
                    String imageUrl = imageUrls[i];
                    boolean isCurIndex = !TextUtils.isEmpty(currentImageUrl) && currentImageUrl.equals(imageUrl);

                    if (StringUtil.isNullOrWhiteSpace(imageUrl))
                        continue;

                    // For HTTP images on the same host as UAM_URL, the "size" query parameter is
                    // removed so the browser gets the image without that size value.
                    if (HttpRequest.isStartWithHTTP(imageUrl)) {
                        URI imageUri = URI.create(imageUrl);
                        URI uamUri = URI.create(ATCompileUtil.UAM_URL);
                        if (imageUri.getHost().equals(uamUri.getHost())) {
                            String rawUrl = RequestContext.getRawUrl(imageUrl);
                            Map<String, String> map = RequestContext.getUrlParams(imageUrl);
                            if (map != null && map.containsKey("size")) {
                                map.remove("size");
                                imageUrl = RequestContext.makeQueryUrl(rawUrl, map);
                            }
                        }
                    }
                    if (isCurIndex)
                        index = fileModels.size();
                    FileModel fileModel = createFileModel(imageUrl);
                    fileModels.add(fileModel);
                }

                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(getActivity(), fileModels);
                intent.putExtra("isView", true);
                intent.putExtra("currIndex", index);
                intent.putExtra("sourceType", sourceType);
                intent.putExtra("sourceId", sourceId);
                startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startSecurityAuth(String options) {
            // Plain security verification: no extra request options and no payload packaging.
            startFaceVerify(options, null, null);
        }

        @JavascriptInterface
        public void startFaceDistinguish(String options) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Requests multi-face verification; the callback below returns face_data, which
                // startFaceVerify places under "data".
                jsonObject.put("is_multi_face_verify", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            startFaceVerify(options, jsonObject, new Method.Func1<JSONObject, String>() {
                @Override
                public String invoke(JSONObject jsonObject) {
                    if (jsonObject != null && jsonObject.has("face_data")) {
                        return jsonObject.optString("face_data");
                    }
                    return null;
                }
            });
        }
    }

    /**
     * For data URLs, the part after the first comma is Base64-decoded into a bitmap and cached
     * under the whole URL, only if not already cached, and the FileModel is loaded from that
     * cached file. Any other URL is used directly as both disk id and file path. Source fields and
     * inlineMsgId are always attached.
     */
    protected FileModel createFileModel(String imageUrl) throws IOException {
        FileModel fileModel;
        if (imageUrl.startsWith("data")) {
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(imageUrl);
            if (!file.exists()) {
                byte[] data = Base64.decode(imageUrl.split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                DirectoryUtil.UNLIMITED_DISC_CACHE.save(imageUrl, bitmap);
            }
            fileModel = FileModel.loadFromFile(file);
        } else {
            fileModel = new FileModel();

            fileModel.setDiskId(imageUrl);
            fileModel.setFilePath(imageUrl);
        }

        fileModel.setSourceType(sourceType);
        fileModel.setSourceId(sourceId);
        fileModel.setSourceName(sourceName);
        fileModel.setSourceDisplayName(sourceDisplayName);

        fileModel.setInlineMsgId(inlineMsgId);
        return fileModel;
    }


    /**
     * Static and lazily built, so it is shared by all instances. It maps a domain to a jQuery
     * form-fill script.
     */
    static Map<String, String> scriptInterceptMap;

    protected static Map<String, String> getScriptInterceptMap() {
        if (scriptInterceptMap == null) {
            scriptInterceptMap = new HashMap<String, String>();
            // Each script fills the input after a label containing the given text with
            // ${name}(${loginId}), ${mobile}, ${eName} and ${orgName}, then hides the first
            // label's parent. It is wrapped in try/catch, so pages without these labels or without
            // jQuery do not throw.
            scriptInterceptMap.put("jsform3.com", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("kezida.net", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("www.jsform.com", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("koudaigou.net", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("yingkebao.top", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
        }
        return scriptInterceptMap;
    }

    protected Map<String, String> scriptVariableMap;

    /**
     * Built once per fragment, so later changes to the user are not reflected. Every DUserModel
     * field is read by reflection into name→string, with null becoming "". eName is then
     * overwritten with the short name, which may be null and then leaves its placeholder
     * unreplaced.
     */
    protected Map<String, String> getScriptVariableMap() {
        if (scriptVariableMap == null) {
            scriptVariableMap = new HashMap<>();

            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            DUserModel userModel = loginInfo.getUserModel();

            List<Field> fieldList = Reflector.Cache.getFieldList(DUserModel.class);
            for (Field field : fieldList) {
                try {
                    field.setAccessible(true);
                    Object val = field.get(userModel);
                    scriptVariableMap.put(field.getName(), val == null ? "" : val.toString());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            scriptVariableMap.put("eName", userModel.getEShortName());

            String loginId = loginInfo.getLoginId();
            if (!TextUtils.isEmpty(loginId)) {
                // Appends the configured suffix unless it is already present. Example: with suffix
                // "@corp", "user1" becomes "user1@corp", and "user1@corp" stays unchanged. An
                // empty loginId adds no loginId entry here.
                if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX) && !loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
                    loginId = loginId + ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
                }

                scriptVariableMap.put("loginId", loginId);
            }
        }

        return scriptVariableMap;
    }

    /**
     * Callbacks to the host for page title changes and fullscreen video toggles.
     */
    public interface Listener {
        void onReceivedTitle(String title);

        void toggledFullscreen(boolean rotation, boolean fullscreen);
    }


    public String getCurrentUrl() {
        // May differ from url after redirects or in-page navigation, since it asks the WebView
        // directly.
        return webView.getUrl();
    }

    public void reload() {
        // Safe to call before initViews; it does nothing until the WebView exists.
        if (webView == null)
            return;
        webView.reload();
    }

    /**
     * Decides headers in order: start from isUseDefaultHeaders, disable them for pre-signed
     * storage URL parameters, let an explicit isUseDefaultHeaders=0/1 query flag override either
     * way, and finally disable them for any non-server host. Example: a server URL with
     * X-Amz-Credential and isUseDefaultHeaders=1 sends headers, because the flag overrides the
     * signed-URL check.
     */
    protected void loadUrlOnWebview(String url, boolean isRedirect) {
        boolean useDefaultHeaders = this.isUseDefaultHeaders;
        if (url.contains("AWSAccessKeyId") || url.contains("X-Amz-Algorithm") || url.contains("X-Amz-Credential"))
            useDefaultHeaders = false;

        if (url.contains("isUseDefaultHeaders=0"))
            useDefaultHeaders = false;
        else if (url.contains("isUseDefaultHeaders=1"))
            useDefaultHeaders = true;

        if (!WebviewUtil.isServerHost(url))
            useDefaultHeaders = false;

        // A null header map makes this a plain load with no extra headers.
        this.webView.loadUrl(url, useDefaultHeaders ? this.defaultHeaders : null);
    }

}
