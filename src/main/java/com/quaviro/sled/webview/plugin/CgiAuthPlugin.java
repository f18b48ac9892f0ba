package com.quaviro.sled.webview.plugin;

import android.content.Intent;
import android.widget.Toast;

import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.webview.WebviewUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.Map;

/**
 * 处理link://cgi-bin/authorize，为应用服务器上的returnUrl附加登录票据后加载
 */
public class CgiAuthPlugin extends IWebViewPlugin {

    @Override
    public void onCreate(final Intent intent) {
        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url) {
                String schemaLink = "link://cgi-bin/authorize";
                if (url.startsWith(schemaLink)){
                    handleCgi(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    protected void handleCgi(String url) {
        Map<String, String> urlMap = RequestContext.getUrlParams(url);
        // A missing parameter and a foreign host fail the same way, so a ticket is appended only
        // to server URLs.
        if(!urlMap.containsKey("returnUrl") || !WebviewUtil.isServerHost(urlMap.get("returnUrl"))){
            LogPrint.error("缺失returnUrl参数或其不在应用的服务器上");
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail),Toast.LENGTH_SHORT);
            return;
        }
        final String returnUrl = urlMap.get("returnUrl");
        new Thread(){
            // tryTime is the number of retries left; run passes 2, so the ticket is requested at
            // most three times before "try fail!" reaches the outer catch.
            public void doLogin(int tryTime){
                try {
                    new SSOClientBuilder().setClientId("clientId")
                            .setClientSecret("clientSecret")
                            .setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
                    String ticket = null;
                    try{
                        ticket = ModuleApiManager.getAuthApi().getLoginToken();
                    }catch (Throwable e){
                        e.printStackTrace();
                        // 获取票据失败时刷新token后重试
                        if (tryTime>0){
                            HttpRequestClient.updateRefreshToken();
                            doLogin(tryTime-1);
                        }else
                            throw new Exception("try fail!");
                        // Returns after the nested attempt so this failed attempt never loads a
                        // URL with a null ticket.
                        return;
                    }
                    String url = RequestContext.appendQueryParam(returnUrl, "login_ticket", ticket);
                    LogPrint.debug(returnUrl);
                    // Called from the worker thread, not the main thread.
                    cordovaWebViewFragment.loadUrlOnWebView(url);
                }catch (Exception e) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.login_fail),Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            }
            @Override
            public void run() {
                doLogin(2);
            }
        }.start();
        // Runs right after start(), so this placeholder page is shown while the worker thread is
        // still fetching the ticket.
        webView.loadData(UITools.getLocaleTextResource(R.string.in_the_login), "text/html; charset=UTF-8" , null);
    }

}
