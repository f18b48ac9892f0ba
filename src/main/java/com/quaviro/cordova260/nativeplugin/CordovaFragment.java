/*
 * Hosts one page in the old Cordova web view and links it to the plugin host. onCreateView builds
 * the context, web view, clients and plugin channel, loads extra plugin configuration, and then
 * loads the entry point. Activity results go to the one plugin that last asked for them. Resume
 * and pause reach the web view through onFragmentResume and onFragmentPause, and configuration
 * changes reach the registered listeners. Values put by plugins live in a map for the fragment's
 * lifetime.
 */
package com.quaviro.cordova260.nativeplugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.cordova260.extensions.CordovaChromeClientExtension;
import com.quaviro.cordova260.extensions.CordovaWebViewExtension;
import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.utils.Method;

import org.apache.cordova260.api.CordovaPlugin;
import org.apache.cordova260.api.PluginEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 用旧版cordova(2.6)的web view承载页面。setEntryInfo须在onCreateView前调用。
 */
public class CordovaFragment extends HostFragment implements IEntryInfoProvider, IDataProvider {
    protected EntryInfo entryInfo;
    /**
     * Key-value store behind put and get; a repeated key overwrites the old value.
     */
    protected HashMap<String, Object> dataProvider = new HashMap<>();
    protected List<IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();

    protected CordovaContext cordovaContext;
    protected CordovaWebViewExtension webView;
    protected CordovaNativePluginChannel nativePluginChannel;
    /**
     * Holds one waiting plugin only: a second request made before a result arrives replaces the
     * first plugin, which then gets no result.
     */
    protected CordovaPlugin activityResultCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cordovaContext = new CordovaContext(getActivity(), this);
        webView = new CordovaWebViewExtension(cordovaContext, getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports the finished URL through onMessage under the id onPageFinished; the
                // onMessage shown acts only on the id exit.
                onMessage("onPageFinished", url);
            }
        });
        webView.setWebChromeClient(new CordovaChromeClientExtension(getActivity()));

        nativePluginChannel = new CordovaNativePluginChannel();
        // Registered under the service name nativePluginChannel before any page loads, so scripts
        // can reach it from the first page.
        webView.pluginManager.addService(new PluginEntry("nativePluginChannel", nativePluginChannel));
        ConfigXmlLoader.getInstance().loadExtra(getContext(), webView.pluginManager);

        // Loading comes last, once the clients and plugins are attached, so the first page's
        // events reach them.
        loadEntryPoint();
        return webView;
    }

    public void loadEntryPoint() {
        String url = entryInfo.getEntryPoint();
        String root = entryInfo.getBundlePath();
        if (TextUtils.isEmpty(root) && Uri.parse(url).getScheme() == null) {
            root = "file:///android_asset";
        }
        if (!TextUtils.isEmpty(root)) {
            url = root + "/" + url;
        }
        webView.loadUrl(url);
    }

    public CordovaNativePluginChannel getNativePluginChannel() {
        return nativePluginChannel;
    }

    public CordovaWebViewExtension getWebView() {
        return webView;
    }

    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int requestCode) {
        // The plugin is stored before the activity starts, so the result can be routed back to it.
        activityResultCallback = cordovaPlugin;
        startActivityForResult(intent, requestCode);
    }

    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {
        activityResultCallback = cordovaPlugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin callback = activityResultCallback;
        // Cleared before dispatch, so a plugin that starts another activity from this callback
        // keeps its new registration.
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            // The id exit closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null if the view was never created.
        if (webView != null) {
            // The plugin manager is destroyed before the web view, so plugins can clean up while
            // the view still exists.
            webView.pluginManager.onDestroy();
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Iterates over a copy, so a listener can unregister itself during the callback without a
        // ConcurrentModificationException.
        for (IOnHostFragmentListener listener : new ArrayList<>(hostFragmentListeners)) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
        // A missing app id is filled with a random UUID, so every such entry gets its own id.
        if (TextUtils.isEmpty(entryInfo.getAppId()))
            entryInfo.setAppId(UUID.randomUUID().toString());
        EntryInfoData.put(this, entryInfo);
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
        // Requires onCreateView to have run, since webView is only set there.
        webView.reload();
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        hostFragmentListeners.add(listener);
        // The returned action removes one registration; a listener added twice stays registered
        // once after one removal and is called for each registration.
        return () -> hostFragmentListeners.remove(listener);
    }

    @Override
    public void onFragmentResume() {
        // Guards against being called before onCreateView has built the web view.
        if (webView != null) webView.onResume();
    }

    @Override
    public void onFragmentPause() {
        if (webView != null) webView.onPause();
    }
}
