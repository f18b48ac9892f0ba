/*
 * Hosts a Cordova web page inside a fragment. onCreateView builds the engine and the
 * CordovaWebView, then loads the entry point, and the fragment lifecycle callbacks are passed on
 * to the Cordova web view. The engine is X5 when the entry argument "webView" is "x5" or the entry
 * point contains "webView=x5", and the system WebView otherwise; either one is also wrapped as an
 * IWebView. setEntryInfo must run before onCreateView, because building and loading both read
 * entryInfo. The chrome and view client chains are created with the fragment and handed to the
 * engine config, and the add methods add sub-clients to these same chain objects.
 */
package com.quaviro.cordova.nativeplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bingo.link.cordovaruntime.R;

import com.quaviro.cordova.core.LcConfigXmlParser;
import com.quaviro.cordova.core.LcCordovaInterfaceImpl;
import com.quaviro.cordova.core.webview.ICordovaWebviewEngineConfig;
import com.quaviro.cordova.core.webview.IWebChromeClient;
import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.cordova.core.webview.IWebViewClient;
import com.quaviro.cordova.core.webview.LcCordovaWebView;
import com.quaviro.cordova.core.webview.WebChromeClientChain;
import com.quaviro.cordova.core.webview.WebViewClientChain;
import com.quaviro.cordova.core.webview.webkit.SystemWebViewWrapper;
import com.quaviro.cordova.core.webview.x5.X5WebViewWrapper;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.InputStreamUtil;
import com.quaviro.utils.Method;
import com.quaviro.utils.ServiceLoaderHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.engine.x5.X5WebView;
import org.apache.cordova.engine.x5.X5WebViewEngine;

public class CordovaFragment extends HostFragment  implements IEntryInfoProvider, IDataProvider, IHostFragment {
    protected CordovaWebView cordovaWebView;
    protected EntryInfo entryInfo;
    //数据
    protected HashMap<String, Object> dataProvider = new HashMap<>();
    //Fragment生命周期监听
    protected List<IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();
    /**
     * Created in makeWebView; onActivityResult forwards results to it first.
     */
    protected LcCordovaInterfaceImpl cordovaInterface;
    protected WebChromeClientChain webChromeClientChain = new WebChromeClientChain();
    protected WebViewClientChain webViewClientChain = new WebViewClientChain();
    /**
     * Viewport script cached in a static field and shared by all fragments; it stays null while
     * loading fails, so each later call tries the read again.
     */
    protected static String fixviewportJs;
    /**
     * Null until onCreateView runs makeWebView; it then holds the X5 or system wrapper that
     * matches the engine chosen there.
     */
    protected IWebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(this.getContext());
        view.setBackgroundColor(Color.WHITE);
        makeWebView();
        view.addView(cordovaWebView.getView());
        return view;
    }

    /**
     * Order matters: the Cordova interface and config preferences must exist before the engine is
     * built, and the engine before the LcCordovaWebView that wraps it. The engine config comes
     * from ServiceLoaderHelper, with the default config used when none is registered.
     */
    protected void makeWebView() {
        cordovaInterface = createLcCordovaInterface();
        ConfigXmlParser parser = parseConfigXml();
        CordovaPreferences preferences = parser.getPreferences();
        ICordovaWebviewEngineConfig engineConfig = ServiceLoaderHelper.loadOrDefault(ICordovaWebviewEngineConfig.class, new ICordovaWebviewEngineConfig.DefaultCordovaWebviewEngineConfig());
        CordovaWebViewEngine engine;
        // Example: an entry point of "index.html?webView=x5" chooses X5 even when the "webView"
        // argument is absent. getArguments() must not return null here.
        if("x5".equals(entryInfo.getArguments().get("webView")) ||
                (!TextUtils.isEmpty(entryInfo.getEntryPoint()) && entryInfo.getEntryPoint().contains("webView=x5"))){
            X5WebViewEngine x5WebViewEngine = engineConfig.x5WebViewEngine(getContext(), preferences,webChromeClientChain,webViewClientChain);
            engine = x5WebViewEngine;
            // The cast assumes the configured X5 engine's view is an X5WebView; the system branch
            // below makes the same assumption about SystemWebView.
            webView = new X5WebViewWrapper(x5WebViewEngine, (X5WebView)x5WebViewEngine.getView());
        }
        else {
            SystemWebViewEngine systemWebViewEngine = engineConfig.sysWebViewEngine(getContext(), preferences,webChromeClientChain,webViewClientChain);
            engine = systemWebViewEngine;
            webView = new SystemWebViewWrapper(systemWebViewEngine, (SystemWebView) systemWebViewEngine.getView());
        }
        cordovaWebView = new LcCordovaWebView(engine, cordovaInterface, parser.getPluginEntries(), preferences);
        cordovaWebView.getView().requestFocus();
        this.loadEntryPoint();
    }

    public void loadEntryPoint(){
        String url = entryInfo.getEntryPoint();
        String root = entryInfo.getBundlePath();

        if(TextUtils.isEmpty(root)){
            Uri uri = Uri.parse(entryInfo.getEntryPoint());
            if(uri.getScheme() == null)
            {
                root = "file:///android_asset";
            }
        }
        if(!TextUtils.isEmpty(root)) {
            url = root + "/" + url;
        }

        cordovaWebView.loadUrl(url);
    }

    protected ConfigXmlParser parseConfigXml()
    {
        // Parses the config through the fragment's context, so this must run while the fragment is
        // attached.
        LcConfigXmlParser parser = new LcConfigXmlParser();
        parser.parse(this.getContext());
        return parser;
    }

    public IWebView getWebView(){
        return webView;
    }

    public void addSubWebChromeClient(IWebChromeClient subWebChromeClient){
        webChromeClientChain.addSubWebChromeClient(subWebChromeClient);
    }

    public void addSubWebViewClient(IWebViewClient subWebViewClient){
        webViewClientChain.addSubWebViewClient(subWebViewClient);
    }

    protected LcCordovaInterfaceImpl createLcCordovaInterface()
    {
        return new LcCordovaInterfaceImpl(this.getActivity(), this);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        cordovaWebView.handleStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        this.onFragmentResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        this.onFragmentPause();
    }
    @Override
    public void onStop()
    {
        super.onStop();
        cordovaWebView.handleStop();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();;
        cordovaWebView.handleDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null){
            String callbackJs = data.getStringExtra("callbackJs");
            if (TextUtils.isEmpty(callbackJs))
                return;
            cordovaWebView.getEngine().evaluateJavascript(callbackJs,null);
        }
    }

    //js页面加载完毕，对viewport进行调整
    public Object onMessage(String id,Object data){
        // Reacts to three message ids: a finished page gets the viewport script, an error is only
        // logged, and "exit" finishes the host activity. Any other id is ignored, and the method
        // always returns null.
        if("onPageFinished".equals(id)){
            String js = getFixviewportJs(getContext());
            cordovaWebView.getEngine().evaluateJavascript(js,null);
        }else if("onReceivedError".equals(id)){
            Log.e("cordova_engins", "onMessage id:"+id+",data:"+data);
        }else if("exit".equals(id)){
            this.getActivity().finish();
        }
        return null;
    }

    @Override
    public void setEntryInfo(EntryInfo args) {
        this.entryInfo = args;
        if(TextUtils.isEmpty(entryInfo.getAppId()))
            entryInfo.setAppId(UUID.randomUUID().toString());
        EntryInfoData.put(this, args);
    }

    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }


    @Override
    public void put(String key, Object value) {
        dataProvider.put(key, value);
    }

    @Override
    public Object get(String key) {
        return dataProvider.get(key);
    }

    @Override
    public void refresh() {
        CordovaWebView webView = this.cordovaWebView;
        webView.loadUrl(webView.getUrl());
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        hostFragmentListeners.add(listener);
        return () -> hostFragmentListeners.remove(listener);
    }

    @Override
    public void onFragmentResume() {
        this.cordovaWebView.handleResume(true);
    }

    @Override
    public void onFragmentPause() {
        this.cordovaWebView.handlePause(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IOnHostFragmentListener hostFragmentListener : hostFragmentListeners) {
            hostFragmentListener.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Loads the raw resource on first use and caches it. A failed read prints the stack trace and
     * returns null, and a later call tries again.
     */
    protected static String getFixviewportJs(Context context){
        if(fixviewportJs==null){
            try {
                InputStream inputStream = context.getApplicationContext().getResources()
                        .openRawResource(R.raw.new_fixviewport);
                fixviewportJs =  InputStreamUtil.readToEnd(inputStream);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return fixviewportJs;
    }
}
