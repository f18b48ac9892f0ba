package com.quaviro.sled.module.empty;

import com.quaviro.sled.util.LogPrint;

/**
 * Base of the module APIs that stand where a module is left out of the build or switched off:
 * they report themselves disabled and log each call they cannot serve.
 */
public class EmptyApi {
	private static final String TAG = "EmptyApi";

	public boolean isEnable() {
		return false;
	}

	public String getModuleName() {
		return getClass().getSimpleName();
	}

	/**
	 * Logs which call reached a module that is not there.
	 */
	protected void doNothing() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String method = stack.length > 3 ? stack[3].getMethodName() : "?";
		LogPrint.warning(TAG, getModuleName() + " module is not enabled, call ignored: " + method);
	}
}
