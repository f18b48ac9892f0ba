/*
 * Acts as the single Cordova plugin through which JavaScript calls reach the NativePluginManager.
 * execute parses the JSON argument into a map, wraps the callback, and passes both to
 * actionPluginObj. The class also gives the manager its host: the activity and context, the
 * CordovaFragment as fragment and data provider, lifecycle observers, activity-result intercepts,
 * and global events sent through the web view. The manager is created in initialize and destroyed
 * in onDestroy, so calls are only valid between the two.
 */
package com.quaviro.cordova260.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

import com.alibaba.fastjson.JSON;
import com.quaviro.cordova260.extensions.CordovaWebViewExtension;
import com.quaviro.cordova260.nativeplugin.CordovaContext;
import com.quaviro.cordova260.nativeplugin.CordovaFragment;
import com.quaviro.cordova260.nativeplugin.methodobj.CordovaMethodObj;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.LogPrint;

import java.util.Map;

import org.apache.cordova260.CordovaWebView;
import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.CordovaInterface;
import org.apache.cordova260.api.CordovaPlugin;
import org.json.JSONException;

@SuppressWarnings("unused")
public class CordovaNativePluginChannel extends CordovaPlugin implements INativePluginChannel {
    protected NativePluginManager nativePluginManager;

    public CordovaNativePluginChannel() {
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Created after super.initialize so that cordova and webView are already set when the
        // manager uses this channel.
        nativePluginManager = new NativePluginManager(this);
    }


    @Override
    public boolean execute(String opt, String pluginObjString, CallbackContext callbackContext) throws JSONException {
        try {
            LogPrint.debug("CordovaNativePluginChannel", String.format("opt:%s , pluginObjString:%s", opt, pluginObjString));
            // Text such as {"a":1} becomes a map with a mapped to 1. A JSON array parses to a
            // list, which fails this cast and is handled by the catch below.
            @SuppressWarnings("unchecked") Map<String, Object> pluginObj = (Map<String, Object>)JSON.parse(pluginObjString);
            execute(opt, pluginObj, callbackContext);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
            return false;
        }
    }

    public void execute(String opt, Map<String, Object> pluginObj, CallbackContext callbackContext) throws Throwable {
        // The manager only sees the ICallbackContext adapter and never the Cordova API directly.
        CordovaCallbackContext cordovaCallbackContext = new CordovaCallbackContext(callbackContext);
        nativePluginManager.actionPluginObj(opt, pluginObj, cordovaCallbackContext);
    }

    @Override
    public Context getContext() {
        return cordova.getActivity();
    }

    @Override
    public Activity getActivity() {
        // The cast holds because getContext always returns the Cordova activity.
        return (Activity)getContext();
    }

    @Override
    public IHostFragment getHostFragment() {
        return getCordovaFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        // Requires the hosting web view to be a CordovaWebViewExtension; any other view fails this
        // cast.
        CordovaWebViewExtension cordovaWebViewExtension = (CordovaWebViewExtension)webView;
        cordovaWebViewExtension.sendEvent(eventName, params);
    }

    /**
     * Holds the intercepts for this channel instance only.
     */
    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // super runs first, then the handler passes the result on to the registered intercepts.
        activityResultHandler.onActivityResult(requestCode, resultCode, intent);
    }
    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        activityResultHandler.addActivityResultIntercept(activityResultIntercept);
        // Registers this plugin with Cordova as the receiver of activity results, without which
        // onActivityResult would not reach the handler.
        cordova.setActivityResultCallback(this);
    }

    @Override
    public IDataProvider getDataProvider() {
        return getCordovaFragment();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        getCordovaFragment().getLifecycle().addObserver(observer);
    }

    @Override
    public NativePluginManager getNativePluginManager() {
        return nativePluginManager;
    }

    @Override
    public IMethodObj wrapperMethodObj(Object methodId) {
        CordovaWebViewExtension cordovaWebViewExtension = (CordovaWebViewExtension)webView;
        // The id must be a String, or this cast throws.
        return new CordovaMethodObj<>(cordovaWebViewExtension, (String)methodId);
    }

    @Override
    public EntryInfo.Engine getEngine() {
        return EntryInfo.Engine.cordova260;
    }

    protected CordovaFragment getCordovaFragment() {
        // Requires the CordovaInterface given at initialize to be a CordovaContext.
        return ((CordovaContext)cordova).getCordovaFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is destroyed after Cordova's own teardown has run.
        nativePluginManager.destroy();
    }
}
