/*
 * On a server config change, passes the SSO URI from the current server config to SsoServiceApi;
 * setup and logout do nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sso.SsoServiceApi;

public class CommonModule extends IModule {
	@Override
	public void setup() {
	}

	@Override
	public void logout() {

	}

	@Override
	public void onServerConfigChanged() {
		//修改sso配置
		SsoServiceApi.changeSsoSetting(ServerConfigManager.getServerConfigModel().getSsoUri());
	}
}
