/*
 * Bootstraps the plugin runtime once per process. The static init stores the Application, builds a
 * container, runs its setup steps and only then publishes it as instance, so instance stays null
 * until setup finishes. Setup registers annotated plugin handlers, loads the config XML, registers
 * native view builders, loads engines through ServiceLoader into a lookup map, sets up the DBFlow
 * database with a migration listener and installs the mount interceptor. It then starts the app
 * cache service off the calling thread. ConfigBuilder setters write straight into static holders
 * of other components when they are called, not when init runs.
 */
package com.quaviro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.quaviro.app.AppDataHandler;
import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.ConfigLoader;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.mainentry.MainEntryActivity;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.nativeplugin.plugins.mount.MountPluginInterceptor;
import com.quaviro.nativeplugin.view.NativeViewManager;
import com.quaviro.nativeplugin.views.AppNativeView;
import com.quaviro.nativeplugin.views.MainEntryNativeView;
import com.quaviro.utils.Method;
import com.quaviro.utils.UtilsSdk;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class AppContainer {

	public static AppContainer instance;
	public static Application application;

	public static void init(Application app_, ConfigBuilder configBuilder) {

		application = app_;
		UtilsSdk.init(application);
		AppContainer appContainer = new AppContainer();
		// Runs all setup before instance is assigned, so code reached during setup cannot get this
		// container through instance.
		appContainer.init(configBuilder);
		instance = appContainer;
	}

	private ConfigBuilder configBuilder;

	private AppContainer() {

	}

	public void init(ConfigBuilder configBuilder) {

		this.configBuilder = configBuilder;

		NativePluginManager.registerPluginHandlerWithAnnotation();
		ConfigLoader.getInstance().loadConfigXml(application);

		initPlugins();
		initViews();
		initEngines();
		initDb();

		NativePluginManager.pluginInterceptor = new MountPluginInterceptor();

		initDelay();
	}

	public ConfigBuilder getConfigBuilder() {
		return configBuilder;
	}

	/**
	 * Keyed by the type each engine reports; getEngineImpl returns null for a type that no loaded
	 * engine reports.
	 */
	private Map<EntryInfo.Engine, IEngine> engineMap = new HashMap<>();

	public IEngine getEngineImpl(EntryInfo.Engine engine) {
		return engineMap.get(engine);
	}

	protected void initEngines() {
		ServiceLoader<IEngine> loader = ServiceLoader.load(IEngine.class, IEngine.class.getClassLoader());
		for (IEngine engine : loader) {
			engine.initialize(application);
			// Each engine is initialized before it is stored; if two engines report the same type,
			// the one iterated later replaces the earlier one in the map.
			engineMap.put(engine.getEngineType(), engine);
		}
	}

	protected void initPlugins() {
	}

	protected void initViews() {
		NativeViewManager.registNativeViewBuilderType("mainEntry", MainEntryNativeView.class);
		NativeViewManager.registNativeViewBuilderType("app", AppNativeView.class);
	}

	protected void initDb() {
		FlowManager.init(application);
		FlowManager.setDatabaseListener("plugins_db", new DatabaseHelperListener() {
			@Override
			public void onOpen(DatabaseWrapper database) {
			}

			@Override
			public void onCreate(DatabaseWrapper database) {
			}

			// Steps are cumulative: a database at version 2 skips the first block and runs the
			// version-3 and version-4 blocks in order. Each block reads column names from a
			// full-table cursor and alters the table only when the column is absent, so an
			// existing column is never added twice.
			@Override
			public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
				if (oldVersion < 2) {
					Cursor cr = db.query("App", null, null, null, null, null, null);
					if (cr.getColumnIndex("startupParams") == -1) {
						db.execSQL("alter table App add column startupParams text");
					}
					cr.close();
				}
				if (oldVersion < 3) {
					Cursor cr = db.query("App", null, null, null, null, null, null);
					// Adds entryPoint and copies values from enterPoint only when the new column
					// is missing and the old one exists; with neither column, the table is left
					// unchanged.
					if (cr.getColumnIndex("entryPoint") == -1 && cr.getColumnIndex("enterPoint") != -1) {
						db.execSQL("alter table App add column entryPoint text");
						db.execSQL("update App set entryPoint=enterPoint");
					}
					cr.close();
				}
				if (oldVersion < 4) {
					Cursor cr = db.query("Plugin", null, null, null, null, null, null);
					if (cr.getColumnIndex("isRunFirst") == -1) {
						db.execSQL("alter table Plugin add column isRunFirst bit");
					}
					cr.close();
				}
			}
		});
	}

	protected void initDelay() {
		// Creates the cache service on the computation scheduler so init returns without waiting
		// for it; the source never emits, so the success callback is not reached.
		Observable.create(emitter -> {
			PullAppCacheService.createInstance();
		}).subscribeOn(Schedulers.computation())
				.subscribe(a -> {
				}, e -> {
					e.printStackTrace();
					throw new RuntimeException(e);
				});

	}

	/**
	 * Clears the state of the data service, data handler and cache service; engines, views and the
	 * database are left as they are.
	 */
	public void reset() {
		AppDataServiceApi.reset();
		AppDataHandler.reset();
		PullAppCacheService.reset();
	}

	public static class ConfigBuilder {

		public ConfigBuilder() {
			// Installs a default creator that opens MainEntryActivity with the entry under the
			// extra entryInfo; calling the setter again later replaces it.
			setStartMainEntryIntentCreatorMethod((context, entryInfo) -> {
				Intent intent = new Intent(context, MainEntryActivity.class);
				intent.putExtra("entryInfo", entryInfo);
				return intent;
			});
		}

		public ConfigBuilder setStartMainEntryIntentCreatorMethod(Method.Func2<Context, EntryInfo, Intent> startMainEntryIntentCreatorMethod) {
			StartMainEntryActivityMethod.setStartMainEntryIntentCreatorMethod(startMainEntryIntentCreatorMethod);
			return this;
		}

		public ConfigBuilder setOnMakeApkIntentListener(ApkPackageUtil.OnMakeApkIntentListener onMakeApkIntentListener) {
			ApkPackageUtil.setOnMakeApkIntentListener(onMakeApkIntentListener);
			return this;
		}

		public ConfigBuilder setRootAppInstallPath(String rootAppInstallPath) {
			AppInstaller.getInstance().setRootAppInstallPath(rootAppInstallPath);
			return this;
		}
	}
}
