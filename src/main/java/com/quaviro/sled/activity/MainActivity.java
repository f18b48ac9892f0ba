package com.quaviro.sled.activity;

import android.os.Bundle;

import com.quaviro.sled.util.Method;

import java.util.Stack;

/**
 * The home screen after sign-in: the configured tabs. "tabKey" in the intent picks the tab.
 * Actions queued in onResumeActionStack (by a start from outside the app) run once the home is
 * showing.
 */
public class MainActivity extends TabActivity {
	/** Set while an intent to this screen is on its way, so callers do not start a second one. */
	public static boolean isMainActivityStarting;
	public static final Stack<Method.Action> onResumeActionStack = new Stack<Method.Action>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMainActivityStarting = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isMainActivityStarting = false;
		while (!onResumeActionStack.isEmpty()) {
			Method.Action action = onResumeActionStack.pop();
			try {
				action.invoke();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(onBackPressedIntercept())
			return;
		// The home is left like the launcher's: the task goes to the background, the session stays.
		moveTaskToBack(true);
	}
}
