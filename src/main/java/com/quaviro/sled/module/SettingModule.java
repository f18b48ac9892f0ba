/*
 * Installs a SettingApi into ModuleApiManager on setup and reinitializes SettingService whenever
 * the server configuration changes.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.SettingService;

public class SettingModule extends IModule {
	@Override
	public void setup() {
		ModuleApiManager.setSettingApi(new SettingApi());
	}

	@Override
	public void onServerConfigChanged() {
		SettingService.init();
	}

	@Override
	public void logout() {

	}
}
