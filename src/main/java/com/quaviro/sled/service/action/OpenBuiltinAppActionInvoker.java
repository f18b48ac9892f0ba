/*
 * Turns the invoker's params into an AppActivity start: app code and entry point become their own
 * extras, and every other param is copied as a string into the map passed as "params".
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.app.AppActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用程序容器打开App（内置或已安装）：参数appCode（或code）、entryPoint，其余参数作为App入口参数。
 */
public class OpenBuiltinAppActionInvoker extends BaseActionInvoker {

	public OpenBuiltinAppActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		// appCode wins and code is only the fallback; e.g. code=x alone gives x, both set give
		// appCode's value.
		String appCode = params.getProperty("appCode", params.getProperty("code"));
		String entryPoint = params.getProperty("entryPoint");
		HashMap<String, Object> appParam = new HashMap<String, Object>();
		// Both code keys and entryPoint are skipped, so they are not repeated among the app
		// parameters.
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			String key = entry.getKey().toString();
			if (key.equals("appCode") || key.equals("code") || key.equals("entryPoint"))
				continue;
			appParam.put(key, entry.getValue().toString());
		}
		Intent intent = new Intent(context, AppActivity.class);
		intent.putExtra("code", appCode);
		intent.putExtra("entryPoint", entryPoint);
		intent.putExtra("params", appParam);
		// Starting an activity from a context that is not an activity needs a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
