/*
 * Hosts a Cordova web page inside a child CordovaFragmentEx and wraps it with a header, a
 * pull-refresh spinner, a progress bar and a timeout view. onViewCreated first reads the launch
 * intent into fields with initData, then embeds the child; when the child reaches loadEntryPoint
 * its listener runs onCordovaFragmentInit. That method takes the web view, exposes
 * JavascriptObject as "link", loads IWebViewPlugin instances, attaches client, download and
 * long-press hooks, and sets up the header. The page-start, page-finish, error and download
 * handlers, along with onDestroy, all replace or dispose the one 60-second timer held in
 * timeoutSub. loadUrl runs each plugin's pre-load hook on an IO thread, then loadUrlOnWebView
 * gathers request headers from the same plugins on the main thread.
 */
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
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bingo.link.appcontainer.cordova.BaseLinkCordovaFragment;

import com.quaviro.cordova.core.LcCordovaInterfaceImpl;
import com.quaviro.cordova.core.webview.AbstractWebChromeClient;
import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.cordova.core.webview.IWebChromeClient;
import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.cordova.core.webview.IWebViewClient;
import com.quaviro.cordova.core.webview.WebChromeClientChain;
import com.quaviro.cordova.nativeplugin.CordovaFragment;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.download.WebViewDownloadListener;
import com.quaviro.sled.file.FileOptionSheet;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.imagepicker.ImagePickerPlugin;
import com.quaviro.sled.imagepicker.MethodChannel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.webview.header.WebHeaderPlugin;
import com.quaviro.sled.webview.header.WebHeaderView;
import com.quaviro.sled.webview.plugin.IWebViewPlugin;
import com.quaviro.utils.MainThreadUtil;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaWebViewEngine;
import org.json.JSONObject;

/**
 * 基于cordova引擎的WebView的基本Fragment
 */
public class LinkCordovaWebViewFragment extends CMBaseFragment {
    private static final String TAG = "LinkCordovaWebViewFragment";

    /**
     * Set up in initWebHeaderView, and hidden while the page shows a full-screen custom view.
     */
    public WebHeaderView webHeaderView;
    /**
     * Turned on when a page starts or loadUrl is called, and turned off and disabled once a page
     * finishes or a download starts.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ProgressBar loadProgressBar;
    /**
     * Receives image taps from the page's openImage call, and registers its listener after each
     * page finish when isSupportOpenOriginalImage is true.
     */
    protected OpenOriginalImage openOriginalImage = new OpenOriginalImage(this);

    /**
     * Entry URL after processUrl, passed to the child fragment as its entry point, so it must be
     * set before initCordovaFragment runs.
     */
    public String firstUrl;

    /**
     * When this id is non-empty and DMessageModel reports it read-only, the operate button is
     * hidden, downloads get a toast instead, and long presses on non-image content are consumed.
     */
    public String inlineMsgId;
    public boolean isCollectEnable;
    public boolean hasClose;
    public boolean hasOperate;
    /**
     * Holds -1 when the caller gave no source, or 1 when the logged-in user is taken as the
     * source; createFileModel copies all four source fields into each FileModel.
     */
    public int sourceType;
    public String sourceId;
    public String sourceName;
    public String sourceDisplayName;
    /**
     * Starts from the compile-time flag, and an intent extra of the same name can override it in
     * initData.
     */
    protected boolean isSupportOpenOriginalImage =  ATCompileUtil.ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE;
    /**
     * Shown when a load fails or the 60-second timer fires.
     */
    protected View timeoutLayout;
    /**
     * Only one timer is live at a time, because each place that starts or ends a load disposes the
     * old one first.
     */
    protected Disposable timeoutSub;

    /**
     * Registered on the web view under the name "link", so page scripts call these methods as
     * link.openImage and similar.
     */
    public class JavascriptObject {
        @JavascriptInterface
        public void openImage(String[] urls, int index) {
            // Forwards the page's whole URL array with the tapped index, so the viewer can page
            // through every image.
            openOriginalImage.onImageClick(urls, index);
        }

        @JavascriptInterface
        public void startSecurityAuth(String options) {
            // Passes no extra options and no success callback, which gives the plain security
            // check.
            startFaceVerify(options, null, null);
        }

        @JavascriptInterface
        public void startFaceDistinguish(String options) {
            // Adds the is_multi_face_verify flag for FaceVerify; the catch only logs, so
            // verification still starts if the put fails.
            JSONObject ext = new JSONObject();
            try {
                ext.put("is_multi_face_verify", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startFaceVerify(options, ext, new Method.Func1<JSONObject, String>() {
                @Override
                public String invoke(JSONObject base64PNG) {
                    // Turns the verification result into the face_data string, or null when the
                    // result is null or lacks that key.
                    if (base64PNG != null && base64PNG.has("face_data")) {
                        return base64PNG.optString("face_data");
                    }
                    return null;
                }
            });
        }

        private void startFaceVerify(String options, JSONObject ext, Method.Func1<JSONObject,String> successCallback) {
            // Each call builds a new FaceVerify bound to the outer fragment, so no verification
            // state carries over between calls.
            new FaceVerify(LinkCordovaWebViewFragment.this).start(options, ext, successCallback);
        }
    }

    /**
     * Stays null until onCordovaFragmentInit runs; reload checks for that, and the other users
     * expect it to be set.
     */
    public IWebView webView;
    /**
     * Null until initWebViewPlugins runs, which onDestroy checks for.
     */
    protected List<IWebViewPlugin> webViewPlugins;
    protected CordovaFragmentEx cordovaFragment;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.link_cordova_webview_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        webHeaderView = (WebHeaderView) findViewById(R.id.web_header_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        timeoutLayout = findViewById(R.id.timeout_layout);
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);

        // A 0–100 range matches the progress values from onProgressChanged, where 100 means fully
        // loaded.
        loadProgressBar.setMax(100);
        loadProgressBar.setProgress(0);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before initCordovaFragment, which reads the firstUrl that initData sets.
        initData();
        initCordovaFragment();
    }

    protected void initCordovaFragment() {
        EntryInfo entryInfo = new EntryInfo();
        entryInfo.setEngine(EntryInfo.Engine.cordova);
        entryInfo.setEntryPoint(firstUrl);
        cordovaFragment = new CordovaFragmentEx();
        cordovaFragment.setEntryInfo(entryInfo);
        cordovaFragment.setLinkCordovaWebViewFragment(this);
        // onInit links the child's loadEntryPoint to this fragment's setup; onBackPressed returns
        // false, and the child's goBack passes that value back.
        cordovaFragment.setListener(new CordovaFragmentEx.Listener() {
            @Override
            public void onInit() {
                onCordovaFragmentInit();
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }
        });
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.cordova_fragment, cordovaFragment);
        // Commits synchronously, so the child is attached when the chrome client below is added,
        // and it does not throw if state has already been saved.
        ft.commitNowAllowingStateLoss();
        cordovaFragment.addSubWebChromeClient(new AbstractWebChromeClient() {

            // Saved on show so that hide restores the header exactly as it was, rather than
            // forcing it visible.
            int originalWebHeaderViewVisibility;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                originalWebHeaderViewVisibility = webHeaderView.getVisibility();
                webHeaderView.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                webHeaderView.setVisibility(originalWebHeaderViewVisibility);
            }
        });
    }

    protected void initFirstUrl() {
        // The raw url extra is normalized right away, so firstUrl never holds the unprocessed
        // value.
        firstUrl = getIntent().getStringExtra("url");
        firstUrl = processUrl(firstUrl);
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    protected String processUrl(String firstUrl) {
        if (!HttpRequest.isStartWithHTTP(firstUrl)) {
            firstUrl = "http://" + firstUrl;
        }
        firstUrl = ATCompileUtil.tryCompatUrlForSZGA(ATCompileUtil.tryReplaceUamHold(firstUrl));
        firstUrl = ATCompileUtil.checkReplaceUrl(firstUrl);

        // String.replace is literal and replaces every occurrence, so "a.com/x?t=${TimeMillis}"
        // becomes "a.com/x?t=" plus the current millisecond count, which defeats caching.
        firstUrl = firstUrl.replace("${TimeMillis}", "" + System.currentTimeMillis());


        return firstUrl;
    }

    protected void initData() {
        initFirstUrl();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Operate and close buttons default to shown, and collecting defaults to whether a user is
        // logged in.
        hasOperate = intent.getBooleanExtra("hasOperate", true);
        hasClose = intent.getBooleanExtra("hasClose", true);
        isCollectEnable = intent.getBooleanExtra("isCollectEnable", ModuleApiManager.getAuthApi().isLogin());
        sourceType = intent.getIntExtra("sourceType", -1);
        // -1 means the intent has no sourceType; when nobody is logged in it stays -1 with null
        // source id and name.
        if(sourceType == -1){
            if(ModuleApiManager.getAuthApi().isLogin()) {
                DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                // 来源为当前登录用户
                sourceType = 1;
                sourceId = userModel.getUserId();
                sourceName = userModel.getName();
            }
        } else {
            // An explicit sourceType makes the caller supply the id and names as well.
            sourceId = intent.getStringExtra("sourceId");
            sourceName = intent.getStringExtra("sourceName");
            sourceDisplayName = intent.getStringExtra("sourceDisplayName");
        }
        // The intent value wins only when the extra is present; otherwise the compile-time default
        // stays.
        this.isSupportOpenOriginalImage = intent.getBooleanExtra("isSupportOpenOriginalImage", this.isSupportOpenOriginalImage);
        // Covers an explicit sourceType that came without a sourceId, as long as a user is logged
        // in.
        if(TextUtils.isEmpty(sourceId) && ModuleApiManager.getAuthApi().isLogin()){
            sourceId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        }
        inlineMsgId = intent.getStringExtra("inlineMsgId");
        if(!TextUtils.isEmpty(inlineMsgId) && DMessageModel.isMsgReadOnly(inlineMsgId)) {
            //不需要分享和操作按钮
            hasOperate = false;
        }
    }

    /**
     * Runs from the child's loadEntryPoint before the entry URL loads, so every hook below is in
     * place for the first page.
     */
    protected void onCordovaFragmentInit() {
        this.webView = cordovaFragment.getWebView();
        webView.addJavascriptInterface(new JavascriptObject(), "link");
        // Must follow the webView assignment, because each plugin's init receives webView.
        this.initWebViewPlugins();
        // Written by the download listener and read by the error handler, so an error reported for
        // the URL just handed off to download does not show the timeout view.
        OObject<String> downloadUrl = new OObject<>();
        cordovaFragment.addSubWebViewClient(new AbstractWebViewClient() {

            @Override
            public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if(failingUrl.startsWith("link://")){
                    //link：//这种协议的，直接不处理了
                    return;
                }

                // The comparison goes through StringUtil.isEqualsNoCaseEmptyOrNull with the last
                // download URL.
                if(StringUtil.isEqualsNoCaseEmptyOrNull(downloadUrl.get(), failingUrl)){
                    return;
                }


                // Shows the error view and stops the pending timer, so the timeout cannot fire
                // again for this load.
                timeoutLayout.setVisibility(View.VISIBLE);

                if(timeoutSub != null && !timeoutSub.isDisposed())
                    timeoutSub.dispose();
            }

            @Override
            public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
                LogPrint.debug(TAG, "onPageStarted->url:" + url);
                super.onPageStarted(view, url, favicon);

                // A new page start disposes any older timer before starting its own, so
                // back-to-back navigations share one timeout.
                swipeRefreshLayout.setRefreshing(true);

                //超时
                if(timeoutSub != null && !timeoutSub.isDisposed())
                    timeoutSub.dispose();

                // If the page has not finished within 60 seconds, the main thread shows the
                // timeout view and stops the spinner; EmptyThrowableAction absorbs timer errors.
                timeoutSub = Observable.timer(60, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                timeoutLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new EmptyThrowableAction());
            }

            @Override
            public void onPageFinished(IX5WebViewBase view, String url) {
                LogPrint.debug(TAG, "onPageFinished->url:" + url);
                super.onPageFinished(webView, url);

                if(timeoutSub != null && !timeoutSub.isDisposed())
                    timeoutSub.dispose();

                if (loadProgressBar.getVisibility() != View.GONE)
                    loadProgressBar.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);
                // After the first finish pull-to-refresh is off, so later refresh states come only
                // from code.
                swipeRefreshLayout.setEnabled(false);

                // Runs on every finish, so each newly loaded page has its images hooked up.
                if (isSupportOpenOriginalImage)
                    openOriginalImage.registerImageListener(webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
                LogPrint.debug(TAG, "shouldOverrideUrlLoading->url:" + url);
                // The base client decides first; only URLs it lets through reach the scheme check.
                if (super.shouldOverrideUrlLoading(view, url))
                    return true;

                // Non-HTTP URLs go to the system as an ACTION_VIEW intent, and any failure, such
                // as no matching app, is only logged; returning true keeps the WebView from
                // loading them.
                if(!HttpRequest.isStartWithHTTP(url)){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }catch (Throwable ex){
                        ex.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        cordovaFragment.addSubWebChromeClient(new AbstractWebChromeClient(){

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // The user's answer goes to the callback with retain set to false, so the choice
                // is not stored for later requests.
                WebviewUtil.askForLocation(getActivity(), origin, allow -> callback.invoke(origin, allow, false));
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(IX5WebViewBase webView, ValueCallback<Uri[]> filePathCallback, IX5WebChromeClient.FileChooserParams fileChooserParams) {
                // The WebView expects one value per chooser request; this flag stops the sheet's
                // hide from sending null after an action has already been picked.
                OObject<Boolean> isHandled = new OObject<>(false);
                final Method.Action cameraAction = new Method.Action() {
                    @Override
                    public void invoke() {
                        ImagePickerPlugin.takeImageWithCamera(new MethodChannel.Result(){
                            @Override
                            protected void success(Object result) {
                                // A null camera result and an error both send null, which cancels
                                // the request for the page.
                                if(result == null){
                                    filePathCallback.onReceiveValue(null);
                                }else{
                                    File f = new File((String)result);
                                    Uri[] paths = new Uri[]{Uri.fromFile(f)};
                                    filePathCallback.onReceiveValue(paths);
                                }
                            }

                            @Override
                            protected void error(String errorCode, String errorMessage, Object errorDetails) {
                                filePathCallback.onReceiveValue(null);
                            }
                        });
                    }
                };
                final Method.Action chooseFileAction = new Method.Action() {
                    @Override
                    public void invoke() {
                        ValueCallback chosenFileCallback = new ValueCallback<Uri[]>(){
                            @Override
                            public void onReceiveValue(Uri[] value) {
                                filePathCallback.onReceiveValue(value);
                            }
                        };
                        // Uses this chrome client's openFileChooser with no accept type, no
                        // capture and single selection.
                        openFileChooser(chosenFileCallback, null, null, false);
                    }
                };
                // isCaptureEnabled needs API 21, so older devices always get the two-option sheet.
                boolean isCameraAllow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? fileChooserParams.isCaptureEnabled() : false;
                // When the page asks for capture, the camera opens directly with no sheet.
                if(isCameraAllow){
                    cameraAction.invoke();
                }else {
                    String[] texts = new String[] { UITools.getString(R.string.take_a_picture), UITools.getString(R.string.select_file) };
                    // Matches texts by position: index 0 is the camera and index 1 is the file
                    // picker.
                    final Method.Action[] actions = new Method.Action[] { cameraAction, chooseFileAction };
                    final ActionSheet actionSheet = new ActionSheet(baseActivity){
                        @Override
                        public void hide(long delay) {
                            super.hide(delay);

                            // Dismissing the sheet without a choice reaches here with isHandled
                            // still false, so the page gets null once.
                            if(!isHandled.get()) {
                                filePathCallback.onReceiveValue(null);
                                isHandled.set(true);
                            }
                        }
                    };
                    actionSheet.show(texts, new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer index) {
                            actions[index].invoke();
                            // Set before hide, so the hide override does not also send null after
                            // the action's own result.
                            isHandled.set(true);
                            actionSheet.hide();
                        }
                    });
                }

                return true;
            }


            @Override
            public void openFileChooser(final ValueCallback<Uri[]> uploadFile, String acceptType, String capture, boolean allowMultiple) {
                // Asks for any openable content type through a system chooser.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");

                BaseActivity baseActivity = getBaseActivity();
                baseActivity.startActivityForResult(Intent.createChooser(i, UITools.getLocaleTextResource(R.string.please_select_file)),
                        new BaseActivity.ActivityResultActionStatic(baseActivity){
                            @Override
                            public void run(Integer requestCode, Integer resultCode, Intent data) {
                                Uri result = null;
                                // Only RESULT_OK with data gives a single Uri; a cancel or empty
                                // result sends null.
                                if(data != null && resultCode == Activity.RESULT_OK)
                                    result = data.getData();

                                Uri[] uris = result == null ? null : new Uri[]{result};
                                uploadFile.onReceiveValue(uris);
                            }
                        });
            }

            @Override
            public void onProgressChanged(IX5WebViewBase webView, int newProgress) {
                LogPrint.debug(TAG, "onProgressChanged->newProgress:" + newProgress);
                // For example, 40 shows the bar at 40 of 100, and 100 hides it.
                if(newProgress == 100){
                    // 网页加载完成
                    loadProgressBar.setVisibility(View.GONE);
                }else {
                    // 加载中
                    if(loadProgressBar.getVisibility() != View.VISIBLE)
                        loadProgressBar.setVisibility(View.VISIBLE);

                    loadProgressBar.setProgress(newProgress);
                }

                super.onProgressChanged(webView, newProgress);
            }
        });

        final WebViewDownloadListener webViewDownloadListener = new WebViewDownloadListener(getActivity()){
            @Override
            public void onDownloadStart(final String tmpUrl, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                // Recorded first, so an error for this URL that comes later is ignored.
                downloadUrl.set(tmpUrl);

                //超时
                if(timeoutSub != null && !timeoutSub.isDisposed())
                    timeoutSub.dispose();

                if (loadProgressBar.getVisibility() != View.GONE)
                    loadProgressBar.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);

                // Read-only messages stop the download after the loading indicators are cleared,
                // showing a toast instead.
                if(DMessageModel.isMsgReadOnly(inlineMsgId)){
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.private_messages_preview_is_not_supported), Toast.LENGTH_SHORT);
                    return;
                }
                super.onDownloadStart(tmpUrl, userAgent, contentDisposition, mimetype, contentLength);
            }

            @Override
            protected void onActionSheetHide() {
                super.onActionSheetHide();

                // Clears the bar when the download option sheet closes.
                loadProgressBar.setVisibility(View.GONE);
            }
        };
        // Only the five-argument onDownloadStart is routed to the listener; the other two
        // callbacks do nothing.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String tmpUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                webViewDownloadListener.onDownloadStart(tmpUrl, userAgent, contentDisposition, mimetype, contentLength);
            }

            @Override
            public void onDownloadStart(String s, String s1, byte[] bytes, String s2, String s3, String s4, long l, String s5, String s6) {

            }

            @Override
            public void onDownloadVideo(String s, long l, int i) {

            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try{
                    IX5WebViewBase.HitTestResult result = webView.getHitTestResult();
                    // With no hit result, returning false leaves the long press to default
                    // handling.
                    if (null == result)
                        return false;

                    int type = result.getType();
                    // For non-image targets the press is consumed only for read-only messages or
                    // in safe mode; otherwise default handling goes on.
                    if (type != IX5WebViewBase.HitTestResult.IMAGE_TYPE && type != IX5WebViewBase.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                        return DMessageModel.isMsgReadOnly(inlineMsgId) || SystemConfigModel.isEnableSafeMode();

                    // For image hits getExtra holds the image URL, which can be a data: URL.
                    String imgUrl = result.getExtra();
                    FileModel fileModel = createFileModel(imgUrl);
                    FileOptionSheet fileOptionSheet = new FileOptionSheet(getBaseActivity(), fileModel);
                    fileOptionSheet.setCollectEnable(isCollectEnable);
                    fileOptionSheet.show();
                    // 弹出保存图片的对话框
                    return true;
                }catch (Throwable ex){
                    // Any failure, including one from createFileModel, falls back to default
                    // long-press handling.
                    ex.printStackTrace();
                    return false;
                }
            }
        });

        initWebHeaderView();
    }

    /**
     * Uses title, hasOperate and hasClose from initData, so it must run after that.
     */
    protected void initWebHeaderView() {

        webHeaderView.initWithCordovaWebViewFragment(this);
        webHeaderView.setTitle(title);
        webHeaderView.setHasOperate(hasOperate);
        webHeaderView.setHasClose(hasClose);
    }

    protected void initWebViewPlugins(){
        this.webViewPlugins = new ArrayList<>();

        Intent intent = this.getIntent();
        // Each call builds a new ServiceLoader, so this creates fresh plugin instances and
        // replaces the list.
        ServiceLoader<IWebViewPlugin> serviceLoader = ServiceLoader.load(IWebViewPlugin.class, IWebViewPlugin.class.getClassLoader());
        Iterator<IWebViewPlugin> iterator = serviceLoader.iterator();
        while(iterator.hasNext()){
            IWebViewPlugin webViewPlugin = iterator.next();
            // Each plugin gets init before onCreate, and list order then drives the loops in
            // loadUrl, loadUrlOnWebView and onDestroy.
            webViewPlugin.init(webView, this);
            webViewPlugin.onCreate(intent);

            this.webViewPlugins.add(webViewPlugin);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(timeoutSub != null && !timeoutSub.isDisposed())
            timeoutSub.dispose();

        // Destruction before the child fragment initialized leaves no plugins to notify.
        if (webViewPlugins == null)
            return;

        for (IWebViewPlugin webViewPlugin : webViewPlugins)
            webViewPlugin.onDestroy();
    }

    public FileModel createFileModel(String imgUrl) throws IOException {
        FileModel fileModel = null;
        // Data URLs are cached on disk under the full URL as key, so repeat presses on the same
        // image skip decoding.
        if(imgUrl.startsWith("data")){
            File imgFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(imgUrl);
            if(!imgFile.exists()){
                // Takes the text after the first comma, so "data:image/png;base64,AAAA" gives
                // "AAAA"; a URL with no comma throws ArrayIndexOutOfBoundsException.
                String imgBase64 = imgUrl.split(",")[1];
                byte[] imgBuffer = Base64.decode(imgBase64, Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(imgBuffer, 0, imgBuffer.length);
                DirectoryUtil.UNLIMITED_DISC_CACHE.save(imgUrl, bm);
            }
            fileModel = FileModel.loadFromFile(imgFile);
        }else{
            // Ordinary URLs are not downloaded here; the URL serves as both disk id and path.
            fileModel = new FileModel();
            fileModel.setDiskId(imgUrl);
            fileModel.setFilePath(imgUrl);
        }

        // Both branches get the same source stamp, taken from the fields initData set.
        fileModel.setSourceType(sourceType);
        fileModel.setSourceId(sourceId);
        fileModel.setSourceName(sourceName);
        fileModel.setSourceDisplayName(sourceDisplayName);
        fileModel.setInlineMsgId(inlineMsgId);

        return fileModel;
    }

    /**
     * 获得当前页面url
     */
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * 刷新页面
     */
    public void reload() {
        // Does nothing before the child fragment has given a web view.
        if (webView == null) return;

        webView.reload();
    }

    /**
     * Forwards to the child fragment, so it only works after initCordovaFragment has created it.
     */
    public void addSubWebViewClient(IWebViewClient acceptWebViewClient){
        cordovaFragment.addSubWebViewClient(acceptWebViewClient);
    }

    public void addSubWebChromeClient(IWebChromeClient acceptWebChromeClient){
        cordovaFragment.addSubWebChromeClient(acceptWebChromeClient);
    }

    /**
     * Plugin pre-load hooks run on an IO thread so they can block; the URL loads on the main
     * thread whether they finish or throw.
     */
    public void loadUrl(final String url) {
        swipeRefreshLayout.setRefreshing(true);

        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    for (IWebViewPlugin webViewPlugin : webViewPlugins)
                        webViewPlugin.onLoadUrlBefore(url);

                    e.onComplete();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failing plugin hook still lets the URL load, after its stack trace is
                        // printed.
                        loadUrlOnWebView(url);
                    }

                    @Override
                    public void onComplete() {
                        loadUrlOnWebView(url);
                    }
                });
    }

    public void loadUrlOnWebView(final String url){
        MainThreadUtil.runOnMainThread(() -> {
            // All plugins write into one header map in list order before the load.
            Map<String, String> headers = new HashMap<String, String>();
            for (IWebViewPlugin webViewPlugin : webViewPlugins)
                webViewPlugin.setLoadUrlHeaders(url, headers);
            webView.loadUrl(url, headers);
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Child fragment that runs the Cordova engine and calls back into its outer fragment through
     * the listener.
     */
    public static class CordovaFragmentEx extends BaseLinkCordovaFragment {
        protected LinkCordovaWebViewFragment linkCordovaWebViewFragment;

        {
            // 网页的定位权限只由询问用户的子客户端决定，不再经Cordova默认客户端直接授权
            webChromeClientChain = new WebChromeClientChain() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                    // Every registered sub-client gets the same callback in registration order;
                    // with no sub-clients the page's request is never answered.
                    for (IWebChromeClient client : clients) {
                        client.onGeolocationPermissionsShowPrompt(origin, callback);
                    }
                }
            };
        }

        @Override
        protected void makeWebView() {
            super.makeWebView();

            // Added after the base builds the web view, so page code can call the WebHeader
            // service, which is handled by WebHeaderPlugin.
            cordovaWebView.getPluginManager().addService("WebHeader", WebHeaderPlugin.class.getCanonicalName());
        }

        Listener listener;

        @Override
        public void loadEntryPoint() {
            // The listener fires before the base loads the entry point, so the outer fragment's
            // hooks are ready for the first page.
            if(listener != null)
                listener.onInit();
            super.loadEntryPoint();
        }

        public void setLinkCordovaWebViewFragment(LinkCordovaWebViewFragment linkCordovaWebViewFragment) {
            this.linkCordovaWebViewFragment = linkCordovaWebViewFragment;
        }

        public LinkCordovaWebViewFragment getLinkCordovaWebViewFragment() {
            return linkCordovaWebViewFragment;
        }

        @Override
        protected LcCordovaInterfaceImpl createLcCordovaInterface() {
            return new LinkCordovaInterfaceImpl(getActivity(), this) {

                @Override
                public boolean goBack() {
                    // Back handling goes to the listener; with none set it returns false.
                    if(listener != null)
                        return listener.onBackPressed();
                    return false;
                }
            };
        }


        public void setListener(Listener listener){
            this.listener = listener;
        }

        static interface Listener {
            void onInit();
            boolean onBackPressed();
        }
    }

    /**
     * Combines LcCordovaInterfaceImpl with IGoBackInterceptor; goBack is supplied by the anonymous
     * subclass in createLcCordovaInterface.
     */
    static abstract class LinkCordovaInterfaceImpl extends LcCordovaInterfaceImpl implements CordovaWebViewEngine.IGoBackInterceptor {
        public LinkCordovaInterfaceImpl(Activity activity, CordovaFragment cordovaFragment) {
            super(activity, cordovaFragment);
        }
    }
}
