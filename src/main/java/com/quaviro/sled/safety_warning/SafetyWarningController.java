package com.quaviro.sled.safety_warning;

import android.app.Activity;
import android.app.AlertDialog;

import com.quaviro.sled.atcompile.ATCompileUtil;

import java.io.File;

/**
 * Warns once per session when the device is rooted (an "su" binary is present), since the app's
 * data is then readable by other apps. reset starts a new session (start-up, sign-out).
 */
public class SafetyWarningController {
	protected static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
	protected static boolean shown;

	public static synchronized void reset() {
		shown = false;
	}

	public static boolean isRooted() {
		for(String path : SU_PATHS) {
			if(new File(path).exists())
				return true;
		}
		return false;
	}

	public static synchronized void tryShowSafetyWarning(Activity activity) {
		if(shown || activity == null || activity.isFinishing() || !isRooted())
			return;
		shown = true;
		new AlertDialog.Builder(activity)
				.setMessage(ATCompileUtil.getString("device_rooted_safety_warning"))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
