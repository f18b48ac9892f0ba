/*
 * Builds a Cordova 2.6.0 web view that applies fixed WebSettings when constructed. It gives the
 * user agent an Android version and an "appContainer" prefix, then lets the static hooks on
 * CordovaEngine rewrite the agent and the settings. JavaScript is switched on when a chrome client
 * is set. A placeholder JavaScript interface is registered before the first page load, whichever
 * load method comes first. Events reach the page as a call to a global JavaScript function with
 * one serialized argument.
 */
package com.quaviro.cordova260.extensions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.quaviro.cordova260.nativeplugin.CordovaEngine;
import com.quaviro.json.JsonParse;
import com.quaviro.utils.LogPrint;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.cordova260.CordovaWebView;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings({"deprecation","unused","SameParameterValue"})
public class CordovaWebViewExtension extends CordovaWebView {
    // Updated only when the client passed in is a CordovaChromeClientExtension; any other client,
    // or null, leaves the previous value in place.
    private CordovaChromeClientExtension videoEnabledWebChromeClient;
    // Shared by all four load methods so that the placeholder interface is added only once per
    // view.
    private boolean addedJavascriptInterface;

    public CordovaWebViewExtension(Context context) {
        super(context);
        // Every constructor calls initialize right after super, so each instance gets the same
        // settings.
        initialize();
    }

    public CordovaWebViewExtension(Context context, Context parent) {
        super(context, parent);
        initialize();
    }

    public CordovaWebViewExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CordovaWebViewExtension(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public CordovaWebViewExtension(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initialize();
    }

    // Order matters here: the fixed settings come first, then the user agent fix, then the agent
    // hook, and the settings hook runs last so it can override anything set above.
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("ConstantConditions")
    protected void initialize()
    {
        addedJavascriptInterface = false;
        WebSettings webSettings = getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); // 自适应屏幕
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 设置原始网页以支持手势缩放
        webSettings.setDisplayZoomControls(false); // 设置不显示原生缩放控件
        // 缓存大小
        webSettings.setAppCacheMaxSize(8*1024*1024); // 8m
        // 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不读取缓存, 联网获取数据
        // 支持文件协议访问
        webSettings.setAllowFileAccess(true); // 是否允许在WebView中访问文件
        webSettings.setAllowContentAccess(true); // 是否允许在WebView中访问内容URL

        // These two setters exist only from API 16, so older devices keep their defaults.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false); // 不允许通过file url加载的Javascript访问其他file url
            webSettings.setAllowUniversalAccessFromFileURLs(false); // 不允许通过file url加载的Javascript读取全部资源
        }

        // userAgent中没有android版本号时补上
        String userAgent = webSettings.getUserAgentString();
        // A case-insensitive match is needed. An agent containing "Android 4.4" passes, while one
        // with no "android X.Y" gets ";android 0.0" appended.
        if(!Pattern.matches("(?i).*?android \\d+\\.\\d+.*?",userAgent)) {
            userAgent += ";android 0.0";
            webSettings.setUserAgentString(userAgent);
            LogPrint.debug("CordovaWebView", "changed userAgent:" + userAgent);
        }
        // The prefix is added after the version fix, so the hook receives, for example,
        // "appContainer <agent>;android 0.0".
        userAgent = "appContainer " + userAgent;
        if(CordovaEngine.changeUserAgentFunc != null) {
            try {
                // If the hook throws, the prefixed agent is still applied below.
                userAgent = CordovaEngine.changeUserAgentFunc.invoke(userAgent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        webSettings.setUserAgentString(userAgent);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode is an API 21 method.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // For package com.example.app this gives /data/data/com.example.app/app_database/; if
            // the lookup fails, the database path is left unchanged.
            webSettings.setDatabasePath("/data/data/" + packageInfo.packageName + "/app_database/");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        webSettings.setSavePassword(false);

        if(CordovaEngine.changeWebSettingFunc != null) {
            try {
                CordovaEngine.changeWebSettingFunc.invoke(webSettings);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        // JavaScript is enabled for any client passed in, including one that is not an extension.
        getSettings().setJavaScriptEnabled(true);
        if(client instanceof CordovaChromeClientExtension) {
            this.videoEnabledWebChromeClient = (CordovaChromeClientExtension) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // Each load entry point registers the interface first, so it is present before any content
        // loads.
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void addJavascriptInterface()
    {
        if (!addedJavascriptInterface)
        {
            // The injected object has no methods of its own; only the name "_VideoEnabledWebView"
            // appears in the page.
            addJavascriptInterface(new Object()
            {
            }, "_VideoEnabledWebView");

            addedJavascriptInterface = true;
        }
    }

    // Emits "eventName(param);". For example, sendEvent("onPause", null) sends "onPause(null);". A
    // non-null param is turned into text by JsonParse.processObject and then toString. The event
    // name is inserted as is, so it must be a callable JavaScript expression.
    public void sendEvent(String eventName, Object param) {
        String paramString = "null";
        if(param != null) {
           paramString = JsonParse.processObject(param).toString();
        }
        sendJavascript(eventName + "(" + paramString + ");");
    }
}
