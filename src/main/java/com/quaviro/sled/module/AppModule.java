/*
 * Registers an AppApi with ModuleApiManager at setup and re-creates the app market HTTP client
 * whenever the server config changes.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.AppMarketService;

public class AppModule extends IModule {
	@Override
	public void setup() {
		ModuleApiManager.setAppApi(new AppApi());

	}

	@Override
	public void logout() {

	}

	@Override
	public void onServerConfigChanged() {
		//重新设置httpclient实例
		AppMarketService.init();
	}
}
