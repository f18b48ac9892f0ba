/*
 * Lock-screen provider that opens a face-lock screen hosted in LockScreenActivityNormal, with the
 * hosted class named in a bundled JSON asset and the enabled flag read from settings.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONObject;

public class WiiAuthFaceLockScreen implements ILockScreen{

	public static String APP_SETTING_TAG = "OpenBuiltIn->EnableWiiAuthFaceLock";
	
	@Override
	public boolean isEnabled() {
		return ModuleApiManager.getSettingApi().isEnableWiiAuthFaceLock(BaseApplication.Instance);
	}

	@Override
	public Intent createLockScreenActivityIntent(Context context, boolean canBack) {
		// Reads config.WiiAuthFaceLockFragmentClassName from the asset. A missing file, key or
		// class throws, and the method then returns null, so callers must handle null.
		try {
			JSONObject settings = FileUtil.readAssetsFile("safeplugin/safe_client_plugin.json");
			String className = settings.getJSONObject("config").optString("WiiAuthFaceLockFragmentClassName");
			Intent intent = new Intent(context, LockScreenActivityNormal.class);
			intent.putExtra("class", Class.forName(className));
			// NEW_TASK lets the intent be started from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("canBack", canBack);
			return intent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isOpened() {
		// True whenever the current activity is exactly LockScreenActivityNormal, whichever screen
		// it hosts.
		return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
	}

	@Override
	public void tryShowDialogOnForcedToEnable(Context context) {

	}

	@Override
	public boolean toggleEnable() {
		return true;
	}

}
