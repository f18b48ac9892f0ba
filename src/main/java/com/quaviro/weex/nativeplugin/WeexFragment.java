/*
 * Hosts one Weex page inside a HostFragment. onCreateView makes a FrameLayout, and load() fills it
 * with a fresh RenderContainer and WeexInstance, renders the entry's bundle from app assets or a
 * URL, and calls the channel module's "init". Activity lifecycle callbacks and activity results
 * are forwarded to the current instance. The resumed flag makes sure resume and pause reach it
 * once each, whether they come from the lifecycle or from the host. After the first successful
 * render, back presses become an "androidback" global event, and connectivity broadcasts are
 * delivered to the page as "networkStatus" events. setEntryInfo must run before onCreateView,
 * because load reads entryInfo.
 */
package com.quaviro.weex.nativeplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IBackPressListener;
import com.quaviro.utils.network.NetworkUtil;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeexFragment extends HostFragment implements IWXRenderListener, IEntryInfoProvider, IDataProvider, IHostFragment, IBackPressListener {
    /**
     * Log tag under which only the first line of each render exception message is written.
     */
    public static String TAG_CONSOLE = "NativePluginConsole";

    /**
     * Replaced on every load; the previous instance is destroyed first by createWxInstance.
     */
    protected WeexInstance wxsdkInstance;
    protected RenderContainer renderContainer;
    protected FrameLayout weexLayout;
    protected HashMap<String, Object> dataProvider = new HashMap<>();
    protected EntryInfo entryInfo;

    protected List<IHostFragment.IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();
    /**
     * Guards against forwarding resume or pause twice in a row, for example when both the fragment
     * lifecycle and the host call onFragmentResume.
     */
    protected boolean resumed = false;

    /**
     * Null until onRenderSuccess; while null, onBackPress leaves back handling to the host.
     */
    protected Method.Action onbackPressInterceptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        weexLayout = new FrameLayout(getContext());
        load();
        return weexLayout;
    }

    protected void load() {
        // All view and instance work happens on the main thread.
        MainThreadUtil.runOnMainThread(() -> {
            // give the channel module a moment to be registered
            if (!WXModuleManager.containsModule("nativePluginChannel")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            renderContainer = new RenderContainer(getContext());
            // Clearing the layout lets refresh() swap in a new container instead of stacking a
            // second one.
            weexLayout.removeAllViews();
            weexLayout.addView(renderContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            String bundlePath = entryInfo.getBundlePath();
            String entryPoint = entryInfo.getEntryPoint();

            // 创建WeexInstance实例
            createWxInstance();
            // These setup calls must come before render so that the render output lands in this
            // container and this fragment receives the callbacks.
            wxsdkInstance.setRenderContainer(renderContainer);
            wxsdkInstance.registerRenderListener(this);
            wxsdkInstance.setTrackComponent(true);

            String bundleUrl = entryPoint;

            if (TextUtils.isEmpty(bundlePath) && Uri.parse(entryInfo.getEntryPoint()).getScheme() == null) {
                bundleUrl = "file:///android_asset/app_default_main/" + entryPoint;
            }

            if (bundleUrl.startsWith("file:///android_asset/")) {
                HashMap<String, Object> wxOptions = new HashMap<>();
                wxOptions.put(WXSDKInstance.BUNDLE_URL, bundleUrl);
                String assetsPath = bundleUrl.substring("file:///android_asset/".length());
                if (assetsPath.contains("?")) {
                    assetsPath = assetsPath.substring(0, assetsPath.indexOf("?"));
                }
                wxsdkInstance.render("Root",
                        WXFileUtils.loadAsset(assetsPath, getContext()),
                        wxOptions,
                        null,
                        WXRenderStrategy.APPEND_ASYNC);
            } else {
                if (!TextUtils.isEmpty(bundlePath)) {
                    // For example, bundle path "dir" and entry "main.js" give "dir/main.js".
                    bundleUrl = bundlePath + "/" + bundleUrl;
                }

                HashMap<String, Object> wxOptions = new HashMap<>();
                // Only the BUNDLE_URL option carries the entry arguments as query parameters;
                // renderByUrl fetches the URL without them.
                wxOptions.put(WXSDKInstance.BUNDLE_URL, createBundleUrl(bundleUrl, entryInfo.getArguments()));
                wxsdkInstance.renderByUrl("Root",
                        bundleUrl,
                        wxOptions,
                        null,
                        WXRenderStrategy.APPEND_ASYNC);
            }

            // Calls the channel module's init for this instance right after rendering is started.
            WXBridgeManager.getInstance().callModuleMethod(
                    wxsdkInstance.getInstanceId(), "nativePluginChannel", "init", new JSONArray());

        });
    }

    /**
     * The receiver is registered on the new instance's context so that destroyWxInstance can
     * unregister it from the same context.
     */
    protected void createWxInstance() {
        destroyWxInstance();
        wxsdkInstance = new WeexInstance(getContext(), this);
        wxsdkInstance.getContext().registerReceiver(networkChangedBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregisters the network receiver before destroying the instance; the field is not cleared,
     * and createWxInstance overwrites it.
     */
    protected void destroyWxInstance() {
        if (wxsdkInstance != null) {
            wxsdkInstance.getContext().unregisterReceiver(networkChangedBroadcastReceiver);
            wxsdkInstance.onActivityDestroy();
        }
    }

    /**
     * Adds each argument as an encoded query parameter unless the URL already has that key, so
     * existing URL values win. For example, "a.js?x=1" with {x:2, y:"a b"} gives
     * "a.js?x=1&y=a%20b". params must be non-null, and each value is converted with toString.
     */
    protected static String createBundleUrl(String url, Map<String, Object> params) {
        Map<String, String> urlParams = getUrlParams(url);

        String result = url;
        for (Map.Entry<String, Object> mapEntry : params.entrySet()) {
            String key = mapEntry.getKey();
            if (urlParams.containsKey(key)) {
                continue;
            }
            result = appendQueryParam(result, key, mapEntry.getValue().toString());
        }
        return result;
    }

    public static String appendQueryParam(String url, String key, String value) {
        String urlParam = key + "=" + Uri.encode(value);
        return appendQueryParam(url, urlParam);
    }

    public static String appendQueryParam(String url, String urlParam) {
        // Uses "?" for the first parameter and "&" for every later one.
        return url.indexOf("?") == -1 ? url + "?" + urlParam : url + "&" + urlParam;
    }

    /**
     * Reads the text after the first "?" as &-separated pairs and decodes each value. A pair
     * without exactly one "=" is skipped, so "a=1&b&c=x=y" yields only a=1; a repeated key keeps
     * its last value.
     */
    public static Map<String, String> getUrlParams(String url) {
        String[] urlParts = url.split("[?]");

        if (urlParts.length < 2) {
            return new HashMap<>();
        }

        Map<String, String> params = new HashMap<>();

        String[] kvArray = urlParts[1].split("[&]");

        for (String s : kvArray) {
            String[] p = s.split("[=]");
            if (p.length == 2) {
                params.put(p[0], Uri.decode(p[1]));
            }
        }

        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These forwards assume load has already created wxsdkInstance.
        wxsdkInstance.onActivityCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        wxsdkInstance.onActivityStart();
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
    public void onStop() {
        super.onStop();
        wxsdkInstance.onActivityStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWxInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wxsdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(WXSDKInstance wxSDKInstance, View view) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxSDKInstance, int width, int height) {
        // From the first successful render on, back presses are consumed and sent to the page as
        // the "androidback" global event, whether or not the page handles it.
        onbackPressInterceptor = () -> wxSDKInstance.fireGlobalEventCallback("androidback", null);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxSDKInstance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance wxSDKInstance, String errCode, String msg) {
        // Writes a one-line summary under the console tag, then full details including the error
        // code under "WeexFragment".
        Log.e(TAG_CONSOLE, msg.split("\n")[0]);

        Log.e("WeexFragment", String.format("instance:%s,errCode:%s,msg:%s", wxSDKInstance, errCode, msg));
    }

    @Override
    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
        // Also records the fragment-to-entry mapping in EntryInfoData, which this class does not
        // read itself.
        EntryInfoData.put(this, entryInfo);
    }

    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    @Override
    public Object get(String key) {
        // Plain key/value store offered to other code through IDataProvider; it is not cleared on
        // reload.
        return dataProvider.get(key);
    }

    @Override
    public void put(String key, Object value) {
        dataProvider.put(key, value);
    }

    @Override
    public void refresh() {
        // Rebuilds the container and instance from scratch with the same entryInfo.
        load();
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        // A listener that is already present is not added again and gets null instead of a
        // remover; otherwise the returned action removes it.
        if (hostFragmentListeners.contains(listener)) {
            return null;
        }
        hostFragmentListeners.add(listener);
        return () -> hostFragmentListeners.remove(listener);
    }

    @Override
    public void onFragmentResume() {
        // Fires the page's "resume" event only on a real transition from paused to resumed.
        if (!resumed) {
            resumed = true;
            wxsdkInstance.onActivityResume();
            wxsdkInstance.fireGlobalEventCallback("resume", null);
        }
    }

    @Override
    public void onFragmentPause() {
        if (resumed) {
            resumed = false;
            wxsdkInstance.onActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IOnHostFragmentListener hostFragmentListener : hostFragmentListeners) {
            hostFragmentListener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onBackPress() {
        // Returns true only when the interceptor ran without throwing; on an exception the press
        // falls through to the host.
        if (onbackPressInterceptor != null) {
            try {
                onbackPressInterceptor.invoke();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    protected BroadcastReceiver networkChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only WIFI and MOBILE map to a status; every other network state sends the event with
            // a null status.
            String status = null;
            switch (NetworkUtil.getNetworkState(context)) {
                case WIFI:
                    status = "wifi";
                    break;
                case MOBILE:
                    status = "mobile";
                    break;
            }

            HashMap<String, Object> result = new HashMap<>();
            result.put("status", status);
            wxsdkInstance.fireGlobalEventCallback("networkStatus", result);
        }
    };
}
