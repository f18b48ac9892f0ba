/*
 * Starts an activity looked up by class name at run time, after writing the logged-in user's name
 * into its public static LINK_USER_NAME field.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.module.ModuleApiManager;

import java.lang.reflect.Field;

public class OpenZoomActionInvoker extends BaseActionInvoker {

	public OpenZoomActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		try{
			Class<?> activityCls = Class.forName("com.quaviro.zoom.LinkInitAuthSDKActivity");
			// getField finds only public fields, and set with a null target works only on a static
			// field. Any failure is printed and rethrown, so the caller still sees it.
			Field field = activityCls.getField("LINK_USER_NAME");
			field.set(null, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
			Intent intent = new Intent(context, activityCls);
			context.startActivity(intent);
		}catch(Throwable e){
			e.printStackTrace();
			throw e;
		}
	}
}
