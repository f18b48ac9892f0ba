/*
 * Shows the launcher image saved at LauncherSync.launcherImagePath and opens the main screen after
 * SHOW_MILLIS or on a tap, whichever comes first. This activity's extras are passed on to the main
 * screen.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LauncherSync;

/**
 * Shows the enterprise's launcher picture for a moment, then the home screen.
 */
public class LauncherActivity extends FragmentActivity {
	/**
	 * How long the image is shown, in milliseconds: 2000 is two seconds.
	 */
	public static final long SHOW_MILLIS = 2000;

	protected final Runnable goHome = new Runnable() {
		@Override
		public void run() {
			// A tap and the timer can both run goHome. After the first call has finished the
			// activity, isFinishing stops the second from starting the main screen again.
			if(isFinishing())
				return;
			Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(LauncherActivity.this);
			if(getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// When no image file exists, decodeFile gives null and the view stays blank until the
		// timer fires.
		imageView.setImageBitmap(BitmapFactory.decodeFile(LauncherSync.launcherImagePath));
		imageView.setOnClickListener(v -> goHome.run());
		setContentView(imageView);
		BaseApplication.uiHandler.postDelayed(goHome, SHOW_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// The pending run is removed so that it does not fire after this activity has been
		// destroyed.
		BaseApplication.uiHandler.removeCallbacks(goHome);
		super.onDestroy();
	}
}
