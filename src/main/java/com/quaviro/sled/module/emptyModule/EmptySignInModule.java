/*
 * Installs an EmptySignInApi through ModuleApiManager.setSignInApi when setup() runs; logout() and
 * onServerConfigChanged() have empty bodies, so this module has nothing to reset or reload.
 */
package com.quaviro.sled.module.emptyModule;

import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptySignInApi;

public class EmptySignInModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setSignInApi(new EmptySignInApi());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onServerConfigChanged() {

    }
}
