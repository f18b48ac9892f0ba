/*
 * Builds the page fragment for an entry by looking up the engine the entry names in the app
 * container and asking that engine to create it. One shared instance serves every caller, and an
 * engine the container does not know throws a RuntimeException.
 */
package com.quaviro.nativeplugin.mainentry;

import com.quaviro.AppContainer;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.IHostFragment;

/**
 * 按EntryInfo的引擎创建页面fragment。
 */
public class EngineFragmentFactory {
    private static final EngineFragmentFactory instance = new EngineFragmentFactory();

    public static EngineFragmentFactory getInstance() {
        return instance;
    }

    public IHostFragment create(EntryInfo entryInfo) {
        IEngine engine = AppContainer.instance.getEngineImpl(entryInfo.getEngine());
        if (engine == null) {
            throw new RuntimeException("engine not found: " + entryInfo.getEngine());
        }
        return engine.createEngineFragment(entryInfo);
    }
}
