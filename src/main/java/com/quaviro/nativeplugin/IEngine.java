/*
 * Contract for one page engine. It reports its type, is initialized with the application, and
 * creates host fragments for entries and an engine service.
 */
package com.quaviro.nativeplugin;

import android.app.Application;
import android.content.Context;

import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.utils.activity.IActivityResultActionManager;

/**
 * 页面引擎（cordova、cordova260、weex、flutter），由AppContainer经ServiceLoader加载。
 */
public interface IEngine {
    EntryInfo.Engine getEngineType();

    void initialize(Application application);

    IHostFragment createEngineFragment(EntryInfo entryInfo);

    IService createEngineService();

    /**
     * Needs the result action manager for any activity results that debug mode asks for.
     */
    void openDebugMode(Context context, IActivityResultActionManager activityResultActionManager);
}
