/*
 * Installs an EmptyDisk2Api through ModuleApiManager.setDisk2Api when setup() runs;
 * onServerConfigChanged() and logout() have empty bodies, so this module has nothing to reload or
 * reset.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDisk2Api;

public class EmptyDisk2Module extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDisk2Api(new EmptyDisk2Api());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
