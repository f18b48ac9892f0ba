package com.quaviro.sled.webview.plugin;

import android.content.Intent;
import android.widget.Toast;

import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.webview.LoginCookiesManager;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class LoginCookiePlugin extends IWebViewPlugin {
    /**
     * Written only when a refresh succeeds, so a failed or still-running refresh does not block
     * another one.
     */
    protected long lastRefreshLoginCookiesTime;

    @Override
    public void onCreate(final Intent intent) {
        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                String schemaLink = "link://refreshLoginCookies";
                if (url.startsWith(schemaLink)){
                    handleRefreshLoginCookies(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    @Override
    public void onLoadUrlBefore(String url) throws Throwable {
        super.onLoadUrlBefore(url);
        if(ModuleApiManager.getAuthApi().isLogin()) {
            new LoginCookiesManager().syncWebviewCookies();
        }
    }

    protected void handleRefreshLoginCookies(String url) {
        long now = System.currentTimeMillis();
        // Example: a success at 100000 followed by a link at 150000 gives 50000 < 60000, so it is
        // refused.
        if(now - lastRefreshLoginCookiesTime < 60000){//每60秒内只允许刷新一次
            webView.loadData("不允许频繁刷新login cookies", "text/html; charset=UTF-8" , null);
            return;
        }

        Map<String, String> urlMap = RequestContext.getUrlParams(url);
        // This link uses return_url, not returnUrl.
        if(!urlMap.containsKey("return_url")){
            LogPrint.error("缺失return_url参数");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail),Toast.LENGTH_SHORT);
            return;
        }
        final String returnUrl = urlMap.get("return_url");
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // Records are cleared before syncing; if the sync then throws, they stay
                    // cleared.
                    DLoginCookieModel.deleteAll();//删除旧的login cookies
                    LoginCookiesManager loginCookiesManager = new LoginCookiesManager();
                    loginCookiesManager.syncWebviewCookies();
                    lastRefreshLoginCookiesTime =  System.currentTimeMillis();
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object aVoid) {

            }

            @Override
            public void onError(Throwable e) {
                // Failure still goes to the callback page, so the user is never left on the link.
                cordovaWebViewFragment.loadUrl(returnUrl);//失败时也跳转回调页
            }

            @Override
            public void onComplete() {
                cordovaWebViewFragment.loadUrl(returnUrl);//回调跳转页
            }
        });
    }
}
