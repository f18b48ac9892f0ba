/*
 * Launcher module API that inherits its remaining defaults from EmptyApi and always reports itself
 * enabled. It builds explicit Intents to the main and welcome activities and treats the welcome
 * screen as the app entrance. syncData creates a new TimerSync on each call and lets whatever it
 * throws reach the caller.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.sync.TimerSync;

public class LauncherApi extends EmptyApi implements ILauncherApi {
	@Override
	public boolean isEnable() { return true; }
	@Override
	public String getModuleName() {
		return "Launcher";
	}

	@Override
	public Intent makeMainActivityIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	@Override
	public Intent makeWelcomeActivityIntent(Context context) {
		return new Intent(context, WelcomeActivity.class);
	}

	@Override
	public Intent makeAppEntranceActivityIntent(Context context) {
		// Entrance and welcome are the same screen, so changing makeWelcomeActivityIntent also
		// changes the app entrance.
		return makeWelcomeActivityIntent(context);
	}

	@Override
	public boolean isWelcomeActivity(Activity activity) {
		return activity instanceof WelcomeActivity;
	}

	@Override
	public void syncData() throws Throwable {
		new TimerSync().invoke();
	}
}
