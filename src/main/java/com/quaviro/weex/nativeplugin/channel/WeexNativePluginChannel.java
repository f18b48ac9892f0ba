/*
 * Bridges Weex JavaScript calls to the native plugin system. JS first calls init, which records
 * the Weex instance id and adds this module to a static list. JS then calls execute with an
 * operation name and plugin data, which go with the success and error callbacks to the
 * NativePluginManager built for this channel. Plugins reach back through the getters for context,
 * activity, host fragment, data provider and lifecycle, all of which derive from the owning Weex
 * instance. destroy unregisters the channel and tears down its manager.
 */
package com.quaviro.weex.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.weex.nativeplugin.WeexFragment;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.quaviro.weex.nativeplugin.methodobj.WeexMethodObj;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeexNativePluginChannel extends WXModule implements INativePluginChannel, Destroyable {
    protected NativePluginManager nativePluginManager;
    /**
     * Holds the intercepts added through addActivityResultIntercept and receives every activity
     * result this module is given.
     */
    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();
    protected String instanceId;

    /**
     * Shared by all instances: a channel enters only through init and leaves through destroy, and
     * findWeexNativePluginChannel scans it by instance id.
     */
    public static List<WeexNativePluginChannel> weexNativePluginChannels = new ArrayList<>();
    {
        // Instance initializer, so the manager exists, bound to this channel, before any
        // constructor body or JS call runs.
        nativePluginManager = new NativePluginManager(this);
    }

    @JSMethod(uiThread = false)
    public void init()
    {
        // A non-empty instanceId means init already ran, so a repeated call neither re-reads the
        // id nor adds a duplicate list entry.
        if(!TextUtils.isEmpty(instanceId))
        {
            return;
        }

        instanceId = mWXSDKInstance.getInstanceId();
        weexNativePluginChannels.add(this);
    }

    @JSMethod(uiThread = false)
    public void execute(String opt, Map<String, Object> pluginObj, JSCallback success,
                        JSCallback error)
    {
        try
        {
            LogPrint.debug(WeexNativePluginChannel.class.getSimpleName(),String
                    .format("opt:%s , pluginObjString:%s", opt, (JsonParse.processObject(pluginObj)).toString()));

            // Wraps both JS callbacks so a plugin can answer through one context object.
            WeexCallbackContext weexCallbackContext = new WeexCallbackContext(success, error);

            nativePluginManager.actionPluginObj(opt, pluginObj, weexCallbackContext);
        }
        catch(Throwable e)
        {
            // Any failure, including one thrown while logging or converting pluginObj, is reported
            // to JS through the error callback with the exception message, which may be null.
            e.printStackTrace();
            error.invoke(e.getMessage());
        }
    }

    @Override
    public Context getContext()
    {
        return mWXSDKInstance.getContext();
    }

    @Override
    public Activity getActivity()
    {
        // Requires the Weex instance's context to be an Activity; otherwise the cast throws
        // ClassCastException.
        return (Activity) getContext();
    }

    @Override
    public IHostFragment getHostFragment()
    {
        return getWeexFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> params)
    {
        mWXSDKInstance.fireGlobalEventCallback(eventName, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The base module handling runs first, then the result is passed to the registered
        // intercepts.
        super.onActivityResult(requestCode, resultCode, intent);

        activityResultHandler.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept)
    {
        activityResultHandler.addActivityResultIntercept(activityResultIntercept);
    }

    @Override
    public IDataProvider getDataProvider()
    {
        return getWeexFragment();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer)
    {
        getWeexFragment().getLifecycle().addObserver(observer);
    }

    @Override
    public NativePluginManager getNativePluginManager()
    {
        return nativePluginManager;
    }

    @Override
    public IMethodObj wrapperMethodObj(Object method)
    {
        // The argument must be a Weex JSCallback; any other type fails the cast.
        JSCallback jsMethod = (JSCallback) method;
        return new WeexMethodObj(jsMethod);
    }

    @Override
    public EntryInfo.Engine getEngine()
    {
        return EntryInfo.Engine.weex;
    }

    @Override
    public void destroy()
    {
        // Removed before the manager is destroyed, so lookups by instance id stop finding this
        // channel.
        weexNativePluginChannels.remove(this);

        nativePluginManager.destroy();
    }

    protected WeexFragment getWeexFragment()
    {
        // Assumes the owning instance is a WeexInstance; the host fragment, data provider and
        // lifecycle all come from its fragment.
        return ((WeexInstance)mWXSDKInstance).getWeexFragment();
    }

    public static WeexNativePluginChannel findWeexNativePluginChannel(String instanceId)
    {
        // Linear scan in registration order; returns the first channel with a matching id, or null
        // when none matches.
        for(WeexNativePluginChannel weexNativePluginChannel:weexNativePluginChannels)
        {
            if(weexNativePluginChannel.instanceId.equals(instanceId))
            {
                return weexNativePluginChannel;
            }
        }

        return null;
    }
}
