/*
 * Installs an EmptyDiscoveryApi through ModuleApiManager.setDiscoveryApi when setup() runs;
 * logout() and onServerConfigChanged() have empty bodies, so this module has nothing to reset or
 * reload.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyDiscoveryApi;

public class EmptyDiscoveryModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDiscoveryApi(new EmptyDiscoveryApi());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onServerConfigChanged() {

    }
}
