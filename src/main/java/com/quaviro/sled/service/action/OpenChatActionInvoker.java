/*
 * Opens a chat screen by passing company, id, name and targetType from the params to the message
 * center module, then starting the Intent it builds.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

public class OpenChatActionInvoker extends BaseActionInvoker {

	public OpenChatActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		String company = params.getProperty("company");
		String id = params.getProperty("id");
		String name = params.getProperty("name");
		// A missing or non-numeric targetType makes parseInt throw, so no chat opens.
		int targetType = Integer.parseInt(params.getProperty("targetType"));
		Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntentNewInstance(context,company, id, name, targetType);
		context.startActivity(intent);
	}

}
