/*
 * Installs an EmptyAuthApi through ModuleApiManager.setAuthApi when setup() runs; logout() and
 * onServerConfigChanged() have empty bodies, so this module has nothing to reset or reload.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyAuthApi;

public class EmptyAuthModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setAuthApi(new EmptyAuthApi());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onServerConfigChanged() {

    }
}
