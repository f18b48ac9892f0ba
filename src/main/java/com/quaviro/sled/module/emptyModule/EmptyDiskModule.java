/*
 * Installs an EmptyDiskApi through ModuleApiManager.setDiskApi when setup() runs; logout() and
 * onServerConfigChanged() have empty bodies, so this module has nothing to reset or reload.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDiskApi;

public class EmptyDiskModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDiskApi(new EmptyDiskApi());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onServerConfigChanged() {

    }
}
