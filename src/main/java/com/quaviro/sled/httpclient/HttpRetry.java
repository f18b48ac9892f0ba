package com.quaviro.sled.httpclient;

import com.quaviro.sled.util.LogPrint;

import me.touko.okhttp3.RetryRequestInterceptor;

/**
 * Re-sends the requests kept for retry while a user is signed in: at sign-in and whenever the
 * app comes back to the front (trigger). After sign-out nothing is re-sent.
 */
public class HttpRetry {
	private static final String TAG = "HttpRetry";
	protected static String runningUserId;

	public static synchronized void startRetryThread(String userId) {
		runningUserId = userId;
		trigger();
	}

	public static synchronized void stopRetryThread() {
		runningUserId = null;
	}

	public static void trigger() {
		if(runningUserId == null)
			return;
		LogPrint.debug(TAG, "retry stored requests of " + runningUserId);
		RetryRequestInterceptor.getInstance().retryTrigger();
	}
}
