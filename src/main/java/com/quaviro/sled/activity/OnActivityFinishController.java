package com.quaviro.sled.activity;

/**
 * Hands a listener to the next container screen that opens: the opener pushes it before
 * starting the screen, and the screen pops it in onCreate.
 */
public class OnActivityFinishController {

	public interface IOnActivityFinishListener {
		/** true when the back key was handled. */
		boolean onBackPressed();

		void onFinish();
	}

	protected static IOnActivityFinishListener pendingListener;

	public static synchronized void pushListener(IOnActivityFinishListener listener) {
		pendingListener = listener;
	}

	public static synchronized IOnActivityFinishListener popListener() {
		IOnActivityFinishListener listener = pendingListener;
		pendingListener = null;
		return listener;
	}
}
