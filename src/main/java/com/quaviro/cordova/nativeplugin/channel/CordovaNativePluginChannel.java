/*
 * A Cordova plugin that bridges JavaScript calls to a NativePluginManager. pluginInitialize
 * creates the manager, execute parses each JSON message into a map and passes it with a wrapped
 * callback to actionPluginObj, and onDestroy destroys the manager, so calls are only valid between
 * those two points. It exposes the host Activity, fragment, data provider and lifecycle through
 * the cordova interface, which must be an LcCordovaInterfaceImpl. It also forwards activity
 * results to registered intercepts.
 */
package com.quaviro.cordova.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleObserver;

import com.alibaba.fastjson.JSON;
import com.quaviro.cordova.core.InterceptRequestUri;
import com.quaviro.cordova.core.LcCordovaInterfaceImpl;
import com.quaviro.cordova.nativeplugin.CordovaFragment;
import com.quaviro.cordova.nativeplugin.methodobj.CordovaMethodObj;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class CordovaNativePluginChannel extends CordovaPlugin implements INativePluginChannel {
    protected NativePluginManager nativePluginManager;
    /**
     * Holds the intercepts added through addActivityResultIntercept and receives each result that
     * onActivityResult forwards.
     */
    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        nativePluginManager = new NativePluginManager(this);
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        // Returns true for every URL, and the request and bridge-access hooks below do the same.
        return true;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return true;
    }

    @Override
    public Uri remapUri(Uri uri) {
        // A non-null mapping from InterceptRequestUri takes precedence; otherwise the default
        // CordovaPlugin remapping applies.
        Uri newUri = InterceptRequestUri.remapUri(uri);
        if (null != newUri) {
            return newUri;
        }
        return super.remapUri(uri);
    }

    @Override
    public boolean execute(String action, String msg, CallbackContext callbackContext) throws JSONException {
        try {
            // Any exception, including one from a message that does not parse to a map, is
            // reported through callbackContext.error with the exception message, and execute then
            // returns false.
            Map<String, Object> pluginObj = (Map<String, Object>) JSON.parse(msg);
            // exec
            CordovaCallbackContext cbCtx = new CordovaCallbackContext(callbackContext);
            nativePluginManager.actionPluginObj(action, pluginObj, cbCtx);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // error
            callbackContext.error(throwable.getMessage());
            return false;
        }
        return true;
    }

    /**
     * An overload used by PluginMappingBase with a map that is already built; unlike the string
     * version, it lets exceptions reach the caller.
     */
    public void execute(String action, Map<String, Object> pluginObj, CallbackContext callbackContext) throws Throwable {
        // exec
        CordovaCallbackContext cbCtx = new CordovaCallbackContext(callbackContext);
        nativePluginManager.actionPluginObj(action, pluginObj, cbCtx);
    }

    @Override
    public Context getContext() {
        return cordova.getActivity();
    }

    @Override
    public Activity getActivity() {
        // The cast holds because getContext returns cordova.getActivity().
        return (Activity) getContext();
    }

    @Override
    public IHostFragment getHostFragment() {
        return getCordovaFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> detail) {
        // When no detail is given, the script passes a literal null, for example
        // fireGlobalEvent("onReady", null) sends "onReady(null);". The event name is inserted as a
        // function call without change.
        String detailJson = "null";
        if (null != detail) {
            detailJson = JsonParse.processObject(detail).toString();
        }
        webView.sendJavascript(eventName + "(" + detailJson + ");");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept intercept) {
        this.activityResultHandler.addActivityResultIntercept(intercept);
        // Makes this plugin cordova's activity-result callback so that onActivityResult is
        // delivered here; this is repeated each time an intercept is registered.
        cordova.setActivityResultCallback(this);
    }

    @Override
    public IDataProvider getDataProvider() {
        return getCordovaFragment();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver lifecycleObserver) {
        getCordovaFragment().getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public NativePluginManager getNativePluginManager() {
        return nativePluginManager;
    }

    @Override
    public IMethodObj wrapperMethodObj(Object nativeMethodObj) {
        // nativeMethodObj has to be a CallbackContext; any other type makes this cast throw
        // ClassCastException.
        CallbackContext callbackContext = (CallbackContext) nativeMethodObj;
        return new CordovaMethodObj<>(callbackContext);
    }

    @Override
    public EntryInfo.Engine getEngine() {
        return EntryInfo.Engine.cordova;
    }

    public CordovaFragment getCordovaFragment() {
        // Relies on cordova being an LcCordovaInterfaceImpl; getHostFragment, getDataProvider and
        // addLifecycleObserver all depend on this call.
        return ((LcCordovaInterfaceImpl) cordova).getCordovaFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is destroyed after the base plugin's own teardown.
        nativePluginManager.destroy();
    }
}
