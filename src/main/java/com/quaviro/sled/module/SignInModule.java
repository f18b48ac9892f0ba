/*
 * Installs a SignInApi into ModuleApiManager on setup; server configuration changes and logout do
 * nothing.
 */
package com.quaviro.sled.module;

public class SignInModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setSignInApi(new SignInApi());

    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
