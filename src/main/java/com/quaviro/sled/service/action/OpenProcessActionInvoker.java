/*
 * Opens a process form through the team-work module, passing a title and the processId from the
 * params.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.module.ModuleApiManager;

public class OpenProcessActionInvoker extends BaseActionInvoker {

	public OpenProcessActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		String processId = params.getProperty("processId");
		String title = params.getProperty("title");
		// serviceName, when present, replaces title, which is only the fallback. For example,
		// title "A" with serviceName "B" gives "B".
		title = params.getProperty("serviceName", title);
		ModuleApiManager.getTeamWorkApi().startForm(context, title, processId);
	}

}
