/*
 * Registers a DiskApi with ModuleApiManager at setup; server config changes and logout do nothing.
 */
package com.quaviro.sled.module;

public class DiskModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setDiskApi(new DiskApi());
    }

    @Override
    public void onServerConfigChanged() {
    }

    @Override
    public void logout() {

    }
}
