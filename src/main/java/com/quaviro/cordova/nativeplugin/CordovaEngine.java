/*
 * Registers Cordova as an engine for the native plugin host and creates the fragment that shows a
 * Cordova page. createEngineFragment uses the static builder when one is set, and a plain
 * CordovaFragment otherwise, then attaches the entry info. Initialization and debug mode do
 * nothing, and no engine service is offered.
 */
package com.quaviro.cordova.nativeplugin;

import android.app.Application;
import android.content.Context;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IActivityResultActionManager;

public class CordovaEngine implements IEngine {
    @Override
    public EntryInfo.Engine getEngineType()
    {
        return EntryInfo.Engine.cordova;
    }

    @Override
    public void initialize(Application application)
    {

    }

    public static void setCordovaFragmentBuilder(Method.Func<CordovaFragment> cordovaFragmentBuilder) {
        CordovaEngine.cordovaFragmentBuilder = cordovaFragmentBuilder;
    }

    /**
     * Static and public, so one builder serves every engine instance; set it before fragments are
     * created to supply a CordovaFragment subclass.
     */
    public static  Method.Func<CordovaFragment> cordovaFragmentBuilder;
    @Override
    public HostFragment createEngineFragment(EntryInfo entryInfo)
    {
        CordovaFragment cordovaFragment;
        if(cordovaFragmentBuilder == null){
            cordovaFragment = new CordovaFragment();
        }else {
            try {
                cordovaFragment = cordovaFragmentBuilder.invoke();
            }catch (Throwable e){
                // Any failure in the builder, checked or unchecked, is rethrown as a
                // RuntimeException that wraps the original.
                throw new RuntimeException(e);
            }
        }
        cordovaFragment.setEntryInfo(entryInfo);
        return cordovaFragment;
    }

    @Override
    public IService createEngineService()
    {
        // Returns null, so the host gets no engine service for Cordova entries.
        return null;
    }

    @Override
    public void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager) {

    }
}
