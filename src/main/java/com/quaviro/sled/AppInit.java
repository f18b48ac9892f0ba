package com.quaviro.sled;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.util.LogPrint;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Global set-up, run once per process whoever asks first: the image loader, the global database
 * and the modules (each module registers its API in its setup). Also the crash catcher.
 */
public class AppInit {
	private static final String TAG = "AppInit";
	public static List<IModule> modules = new ArrayList<IModule>();
	public static ImageLoaderConfiguration imageLoaderConfiguration;
	public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	protected static boolean inited;

	public static void init(Context context) {
		synchronized (AppInit.class) {
			// Set first: module set-up touches classes that ask for init again.
			if(inited)
				return;
			inited = true;
		}
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		initImageLoader(appContext);
		initGlobalDb(appContext);
		if(CMBaseApplication.initModuleAction != null)
			CMBaseApplication.initModuleAction.invoke();
	}

	public static boolean isInited() {
		return inited;
	}

	/**
	 * Registers a module and runs its setup.
	 */
	public static void addModule(IModule module) {
		modules.add(module);
		try {
			module.setup();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogPrint.debug(TAG, "module setup:" + module.getClass().getSimpleName());
	}

	protected static void initImageLoader(Context context) {
		imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
				.diskCacheFileNameGenerator(fileNameGenerator)
				.build();
		if(!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(imageLoaderConfiguration);
	}

	/**
	 * The database layer before any user logs in (and again after logout).
	 */
	public static void initGlobalDb(Context context) {
		FlowManager.initContext(context);
	}

	/**
	 * Uncaught exceptions are written to crash/ under the app directory, then passed on to the
	 * handler that was there before.
	 */
	public static void stepCatchException(final Application application) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					File dir = new File(application.getFilesDir(), "crash");
					dir.mkdirs();
					String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
					PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
					writer.println("thread: " + thread.getName() + ", version: " + AppGlobal.versionName);
					ex.printStackTrace(writer);
					writer.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if(previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}

	/**
	 * On exit: the modules are dropped and the image loader stopped, so the next start sets them
	 * up again.
	 */
	public static void release(Context context) {
		modules.clear();
		ImageLoader.getInstance().destroy();
		synchronized (AppInit.class) {
			inited = false;
		}
	}
}
