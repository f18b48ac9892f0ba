package com.quaviro.sled;

import android.content.Context;

import com.quaviro.utils.logcat.LogcatFileSaverAbstract;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the app's logcat into logcat/yyyyMMdd.log under the app's files, one file a day (the
 * debug screen switches it on).
 */
public class LogcatFileSaverImpl extends LogcatFileSaverAbstract {
	private static LogcatFileSaverImpl instance;
	protected final File dir;

	protected LogcatFileSaverImpl(Context context) {
		dir = new File(context.getFilesDir(), "logcat");
	}

	public static synchronized LogcatFileSaverImpl getInstance(Context context) {
		if(instance == null)
			instance = new LogcatFileSaverImpl(context);
		return instance;
	}

	@Override
	public File getLogFile() {
		if(!dir.exists())
			dir.mkdirs();
		return new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
	}
}
