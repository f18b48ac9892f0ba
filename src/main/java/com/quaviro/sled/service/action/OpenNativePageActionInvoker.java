/*
 * Starts an activity named by its fully qualified class name in activityClass, handing it all
 * params as the "params" extra.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

public class OpenNativePageActionInvoker extends BaseActionInvoker {
	
	public OpenNativePageActionInvoker(Context context){
		super(context);
	}
	
	@Override
	public void invoke() throws Throwable {
		String activityClassName = params.getProperty("activityClass");
		// An unknown class name makes Class.forName throw, so invoke fails without starting
		// anything.
		Class<?> activityCls = Class.forName(activityClassName);
		Intent intent = new Intent(context, activityCls);
		intent.putExtra("params", paramsToMap());
		context.startActivity(intent);
	}
}
