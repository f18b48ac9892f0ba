package com.quaviro.sled;

import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.NetworkUtil;

/**
 * Logs a network failure with the server it was for and the device's network state.
 */
public class LogNetworkInfo {
	private static final String TAG = "NetworkError";

	public static void log(Throwable throwable, String serverUri) {
		String state;
		try {
			state = String.valueOf(NetworkUtil.getNetworkState(BaseApplication.Instance));
		} catch (Throwable e) {
			state = "unknown";
		}
		LogPrint.warning(TAG, "server:" + serverUri + " network:" + state + " error:" + throwable);
	}
}
