package com.quaviro.sled;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.util.ACache;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;

/**
 * Application base under CMBaseApplication: the process-wide instance, the UI handler, the
 * activity on top, the small key/value cache, toasts from any thread and the local broadcasts.
 * It hosts the plugin framework the way a plugin host application does.
 */
public class BaseApplication extends Application {
	public static BaseApplication Instance;
	public static Handler uiHandler = new Handler(Looper.getMainLooper());
	public static Activity currentActivity;
	public static ACache aCache;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Instance = this;
		RePlugin.App.attachBaseContext(this, createConfig());
	}

	/**
	 * Runs as soon as the base context is there: the instance and the global values, which the
	 * rest of attachBaseContext already reads.
	 */
	protected void afterAttachBaseContext() {
		Instance = this;
		AppGlobal.initGlobal(this);
	}

	@Override
	public void onCreate() {
		Instance = this;
		super.onCreate();
		aCache = ACache.get(this);
		RePlugin.App.onCreate();
	}

	protected RePluginConfig createConfig() {
		return new RePluginConfig();
	}

	public static Resources getInstanceResources() {
		return Instance.getResources();
	}

	/**
	 * Shows a toast on the UI thread, whatever thread calls it.
	 */
	public void postToast(final CharSequence text, final int duration) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseApplication.this, text, duration).show();
			}
		});
	}

	/**
	 * Like postToast, shown at the top of the screen.
	 */
	public void postTopToast(final CharSequence text, final int duration) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(BaseApplication.this, text, duration);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	public void postToast(final int resId, final int duration) {
		postToast(getText(resId), duration);
	}

	public void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	public boolean sendLocalBroadcast(Intent intent) {
		return LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Closes every open activity; subclasses release their own parts after this.
	 */
	public void exit() {
		ActivityManager.finishAllActivity();
		currentActivity = null;
	}
}
