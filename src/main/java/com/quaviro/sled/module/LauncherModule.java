/*
 * Registers a new LauncherApi on setup; config changes and logout need nothing.
 */
package com.quaviro.sled.module;

public class LauncherModule extends IModule {

	@Override
	public void setup() {
		ModuleApiManager.setLauncherApi(new LauncherApi());
	}

	@Override
	public void onServerConfigChanged() {

	}

	@Override
	public void logout() {

	}
}
