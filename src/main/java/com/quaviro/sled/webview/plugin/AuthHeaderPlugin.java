package com.quaviro.sled.webview.plugin;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.webview.WebviewUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AuthHeaderPlugin extends IWebViewPlugin {
    /**
     * Milliseconds of the last accepted refresh, starting at 0 so the first refresh is always
     * allowed; it is written both when a refresh starts and when it succeeds, so the 60-second
     * window counts from the later of the two.
     */
    protected long lastRefreshTokenTime;
    /**
     * Starts with the "handle-refresh-token" marker plus "Authorization" when a token is stored;
     * the marker is removed after the first successful refresh and never put back.
     */
    protected Map<String, String> defaultHeaders = new HashMap<>();
    /**
     * Instance default only; setLoadUrlHeaders can turn it on or off for a single URL.
     */
    protected boolean isUseDefaultHeaders;

    @Override
    public void onCreate(final Intent intent) {
        // The intent extra wins; the compile-time flag is used only when the extra is absent.
        isUseDefaultHeaders = intent.getBooleanExtra("use_default_headers", ATCompileUtil.ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS);
        initDefaultHeaders();
        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                // Returning true keeps the webview from trying to navigate to the link itself.
                if (url.startsWith("link://refreshAccessToken")){
                    handleRefreshAccessToken(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(IX5WebViewBase webView, String url) {
                super.onPageFinished(webView, url);
                // 已登录时将accessToken设置到应用服务器页面的window.__accessToken中
                if(ModuleApiManager.getAuthApi().isLogin() && WebviewUtil.isServerHost(url)) {
                    String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
                    String js = String.format("window.__accessToken='%s';", token);
                    AuthHeaderPlugin.this.webView.evaluateJavascript(js, null);
                }
            }
        });
    }

    protected void handleRefreshAccessToken(String url) {
        long now = System.currentTimeMillis();
        // Example: last refresh at 100000 and now 130000 gives 30000 < 60000, so a message page is
        // shown and nothing is refreshed.
        if(now - lastRefreshTokenTime < 60000){//每60秒内只允许刷新一次
            webView.loadData("不允许频繁刷新tokne", "text/html; charset=UTF-8" , null);
            return;
        }

        Map<String, String> urlMap = RequestContext.getUrlParams(url);
        // Without returnUrl there is nowhere to go afterwards, so it fails with a toast and leaves
        // the timestamp unchanged.
        if(!urlMap.containsKey("returnUrl")){
            LogPrint.error("缺失returnUrl参数");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail),Toast.LENGTH_SHORT);
            return;
        }
        final String returnUrl = urlMap.get("returnUrl");
        // Recorded before the background work starts, so a second link arriving during a running
        // refresh is rejected.
        lastRefreshTokenTime = now;
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    HttpRequestClient.updateRefreshToken();
                    // The marker is dropped before the token is re-read, so later loads carry only
                    // Authorization.
                    defaultHeaders.remove("handle-refresh-token");//清除刷新token处理标记
                    setAccessTokenToHeader();
                    lastRefreshTokenTime =  System.currentTimeMillis();
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {
                // Runs on the main thread because of observeOn; returnUrl is not loaded on
                // failure.
                webView.loadData("刷新token失败", "text/html; charset=UTF-8" , null);
            }

            @Override
            public void onComplete() {
                cordovaWebViewFragment.loadUrl(returnUrl);
            }
        });
    }

    protected void initDefaultHeaders(){
        defaultHeaders.put("handle-refresh-token", "true");//刷新token处理标记
        setAccessTokenToHeader();
    }

    public void setAccessTokenToHeader() {
        String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        if (!TextUtils.isEmpty(token)) {
            defaultHeaders.put("Authorization", "Bearer " + token);
        }
    }

    @Override
    public void setLoadUrlHeaders(String url, Map<String, String> headers){
        // A local copy, so per-URL overrides never change the instance default.
        boolean isUseDefaultHeaders =this.isUseDefaultHeaders;
        // URLs with these AWS signed-URL query parameters get no default headers.
        if(url.contains("AWSAccessKeyId") ||
                url.contains("X-Amz-Algorithm") ||
                url.contains("X-Amz-Credential"))
            isUseDefaultHeaders = false;
        // An explicit flag in the URL overrides both the instance default and the signed-URL
        // check; example: a signed server URL with isUseDefaultHeaders=1 still gets the headers.
        if(url.contains("isUseDefaultHeaders=0")){
            isUseDefaultHeaders = false;
        }else if(url.contains("isUseDefaultHeaders=1")){
            isUseDefaultHeaders = true;
        }
        // Checked last, so no flag can send the headers to a host outside the app's server.
        if(!WebviewUtil.isServerHost(url))
            isUseDefaultHeaders = false;
        // putAll overwrites any same-named header the caller already put in the map.
        if(isUseDefaultHeaders)
            headers.putAll(defaultHeaders);
        super.setLoadUrlHeaders(url, headers);
    }

}
