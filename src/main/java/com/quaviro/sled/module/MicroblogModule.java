/*
 * Installs the microblog API on setup and re-initialises both blog services when server config
 * changes.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.BlogService;
import com.quaviro.sled.http.BlogServiceV1;

public class MicroblogModule extends IModule {
	@Override
	public void setup() {
		ModuleApiManager.setMicroblogApi(new MicroblogApi());
	}

	@Override
	public void onServerConfigChanged() {
		BlogService.init();
		BlogServiceV1.init();
	}

	@Override
	public void logout() {
		
	}
}
