/*
 * Opens a remote URL in the app container, passing all other params as app parameters.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import bingo.link.appcontainer.AppContainerApi;

import java.util.HashMap;
import java.util.Map;

public class OpenRemoteAppActionInvoker extends BaseActionInvoker {

	public OpenRemoteAppActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		String url = params.getProperty("url");
		HashMap<String, String> appParam = new HashMap<String, String>();
		for(Map.Entry<Object, Object> entry : params.entrySet()) {

			// url is skipped so it travels only as the target and is not repeated in the parameter
			// map. Other values are stored through toString.
			if(entry.getKey().equals("url"))
				continue;

			appParam.put(entry.getKey().toString(), entry.getValue().toString());
		}
		AppContainerApi.openRemoteUrl(context, url, appParam);
	}

}
