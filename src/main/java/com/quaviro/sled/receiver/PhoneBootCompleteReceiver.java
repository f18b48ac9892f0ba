/*
 * When the broadcast arrives, starts the app's push service with a channel tag and the device id,
 * but only while a login record exists; any error is printed and swallowed so the receiver itself
 * never fails.
 */
package com.quaviro.sled.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.LogPrint;

/**
 * 开机启动广播
 *
 */
public class PhoneBootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogPrint.debug("PhoneBootCompleteReceiver");
			if(ModuleApiManager.getAuthApi().getLoginInfo()!=null){
				String devid=DeviceUniqueIdFactory.generateDeviceUniqueId(context);
				Intent startSrvIntent = new Intent(CommonStatic.ACTION_APNS_START_SERVICE);
				// Setting the package makes the action-only intent explicit to this app, which
				// startService requires on current Android versions.
				startSrvIntent.setPackage(BaseApplication.Instance.getPackageName());
				startSrvIntent.putExtra("ch", "android-co3");
				startSrvIntent.putExtra("devId", devid);
				context.startService(startSrvIntent);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
