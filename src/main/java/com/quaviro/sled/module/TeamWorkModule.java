/*
 * Installs a TeamWorkApi into ModuleApiManager on setup; server configuration changes and logout
 * do nothing.
 */
package com.quaviro.sled.module;

public class TeamWorkModule extends IModule {
    @Override
    public void setup() {
        ModuleApiManager.setTeamWorkApi(new TeamWorkApi());
    }

    @Override
    public void onServerConfigChanged() {

    }

    @Override
    public void logout() {

    }
}
