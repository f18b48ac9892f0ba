/*
 * Plugs the old Cordova web view into the native plugin host. getEngineType reports cordova260,
 * createEngineFragment builds a CordovaFragment already bound to its entry info, and initialize
 * and openDebugMode do nothing. The two user agent and web settings hooks are static, so one
 * setting covers the whole process and a later set replaces an earlier one.
 */
package com.quaviro.cordova260.nativeplugin;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IActivityResultActionManager;

/**
 * 旧版cordova(2.6)引擎。
 */
public class CordovaEngine implements IEngine {
    /**
     * 修改web view的userAgent
     */
    public static Method.Func1<String, String> changeUserAgentFunc;
    /**
     * 修改web view的设置
     */
    public static Method.Action1<WebSettings> changeWebSettingFunc;

    /**
     * Passing null clears the user agent hook.
     */
    public static void setChangeUserAgentFunc(Method.Func1<String, String> changeUserAgentFunc) {
        CordovaEngine.changeUserAgentFunc = changeUserAgentFunc;
    }

    public static void setChangeWebSettingFunc(Method.Action1<WebSettings> changeWebSettingFunc) {
        CordovaEngine.changeWebSettingFunc = changeWebSettingFunc;
    }

    @Override
    public EntryInfo.Engine getEngineType() {
        return EntryInfo.Engine.cordova260;
    }

    @Override
    public void initialize(Application application) {
    }

    @Override
    public HostFragment createEngineFragment(EntryInfo entryInfo) {
        CordovaFragment cordovaFragment = new CordovaFragment();
        // Entry info is set before the fragment is returned, because onCreateView reads it to
        // build the URL to load.
        cordovaFragment.setEntryInfo(entryInfo);
        return cordovaFragment;
    }

    @Override
    public IService createEngineService() {
        // This engine provides no engine service, so callers get null.
        return null;
    }

    @Override
    public void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager) {
    }
}
