/*
 * Sends a local broadcast whose action string is the "key" parameter. Every other parameter is
 * added as a string extra.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.CMBaseApplication;

import java.util.Map;

/**
 * 发送事件广播
 *
 */
public class BroadcastActionInvoker extends BaseActionInvoker {

	public BroadcastActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		String key = params.getProperty("key");
		Intent i = new Intent(key);
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			// key is already the intent action, so it is not repeated as an extra.
			if(entry.getKey().equals("key"))
				continue;
			i.putExtra(entry.getKey().toString(), entry.getValue().toString());
		}
		CMBaseApplication.Instance.sendLocalBroadcast(i);
	}

}
