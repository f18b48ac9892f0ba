/*
 * Sets up the host application process, and all setup after the font-scale reset runs only in the
 * main process. There it initializes globals and exception capture, registers a plugin receiver
 * once the plugin manager is ready, and registers a local receiver that debounces shortcut
 * unread-count refreshes. It also installs an RxJava error handler, loads compile-time settings,
 * then starts push and login-dependent config in the background before Flutter and the lock
 * screen. The receiver and a Runnable posted on uiHandler share the refresh flags. Static helpers
 * cache the SDK version and device info, and exit() undoes what onCreate registered.
 */
package com.quaviro.sled;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quaviro.push.AbstractPushManager;
import com.quaviro.push.PushManagerFactory;
import com.quaviro.push.emui.EmuiPushManager;
import com.quaviro.push.flyme.FlymePushManager;
import com.quaviro.push.miui.MiuiPushManager;
import com.quaviro.push.oppo.OppoPushManager;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.exception.ForceThrowException;
import com.quaviro.sled.lockscreen.AppLockScreen;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.RePluginManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.util.XmlConfig;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;

import io.flutter.view.FlutterMain;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public class CMBaseApplication extends BaseApplication {
	/**
	 * Action of the local broadcast sent by exit() so listeners can close themselves.
	 */
	public static final String APP_EXIT_ACTION = "APP_EXIT_ACTION";
	public static CMBaseApplication Instance;
	public static AbstractPushManager pushManager;
	/**
	 * Assigned when the class is initialized, so it marks roughly the start of the process.
	 */
	public static long appStartTime = System.currentTimeMillis();
	protected static AppLockScreen appLockScreen;
	protected static Integer sdkVersion;
	protected static Map<String, String> deviceInfoMap;
	public static Method.Action initModuleAction;
	public static boolean phoneNoLogin;
	/**
	 * Set by the receiver when every shortcut must be refreshed; only the Runnable clears it,
	 * after doing that refresh.
	 */
	private boolean isUpdateAllShortcut;
	private BroadcastReceiver rePluginInitedBroadcastReceiver;
	/**
	 * Last single account id queued for refresh; it is never cleared, so a later run without the
	 * full-refresh flag updates this id again.
	 */
	private String updateShortcutId;
	
	private Runnable receiveOrUpdateShortcut = new Runnable() {
		
		@Override
		public void run() {
			// A full refresh takes precedence over a single-id refresh and makes it redundant.
			if(isUpdateAllShortcut) {
				ModuleApiManager.getSettingApi().updateAllShortcut(CMBaseApplication.this, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, null);
				isUpdateAllShortcut = false;
			}
			else if(!TextUtils.isEmpty(updateShortcutId)) {
				ModuleApiManager.getSettingApi().updateAllShortcut(CMBaseApplication.this, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, updateShortcutId);
			}
		}
	};
	
	private BroadcastReceiver receiveOrUpdateMessagesReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A compile-time switch turns the whole receiver into a no-op.
			if(!ATCompileUtil.ATContact.ShortcutHasUnreadCount)
				return;
			
			int talkWithType = intent.getIntExtra("talkWithType", -1);
			String id = intent.getStringExtra("talkWithId");
			// A broadcast with neither type nor id asks for a full refresh. Removing the pending
			// Runnable before reposting it debounces bursts, so only the last event in a 2000 ms
			// quiet window triggers an update.
			if(talkWithType == -1 && TextUtils.isEmpty(id)) {
				isUpdateAllShortcut = true;
				uiHandler.removeCallbacks(receiveOrUpdateShortcut);
				uiHandler.postDelayed(receiveOrUpdateShortcut, 2000);
				return;
			}
			
			switch (talkWithType) {
			case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT:
				if(!TextUtils.isEmpty(id)) {
					// Example: "a" is queued and "b" arrives; one single-id update cannot cover
					// both, so the full refresh is chosen and updateShortcutId becomes "b".
					if(!TextUtils.isEmpty(updateShortcutId) && !updateShortcutId.equals(id))
						isUpdateAllShortcut = true;
					updateShortcutId = id;
				}
				else
					isUpdateAllShortcut = true;
				uiHandler.removeCallbacks(receiveOrUpdateShortcut);
				uiHandler.postDelayed(receiveOrUpdateShortcut, 2000);
				break;
			// Other types are ignored, including type -1 with a non-empty id.
			default:
				break;
			}
		}
	};
	 
	@Override
	public void onCreate() {
		// Set before super.onCreate so any static access made during the base class setup already
		// sees this instance.
		Instance = this;
		super.onCreate();
		// Runs in every process, before the main-process check.
		updateFontScale(this);
		if(!isMainProcess())
			return;

		AppGlobal.initGlobal(this);
		AppInit.stepCatchException(this);

		// If the plugin manager is already initialized, register now; otherwise wait for its
		// "inited" local broadcast.
		if (RePluginManager.isInited) {
			registerPluginReceiver();
		} else {
			rePluginInitedBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					registerPluginReceiver();
				}
			};
			BaseApplication.Instance.registerLocalBroadcastReceiver(rePluginInitedBroadcastReceiver,
					new IntentFilter(RePluginManager.RE_PLUGIN_MANAGER_IS_INITED));
		}
		
		IntentFilter receiveOrUpdateIntentFilter = new IntentFilter();
		receiveOrUpdateIntentFilter.addAction("com.quaviro.action.BT_BROADCAST");
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_ADD);
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_REFRESH_ONE_MSG);
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_DELETE);
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_BULLETIN_READED);
		receiveOrUpdateIntentFilter.addAction(CommonStatic.ACTION_MESSAGE_READED);
		BaseApplication.Instance.registerLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver, receiveOrUpdateIntentFilter);
		
		// Errors reaching RxJava's global handler are printed and swallowed, except when the cause
		// chain holds a ForceThrowException, which is rethrown wrapped and so crashes the thread.
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			
			@Override
			public void accept(Throwable throwable) throws Exception {
				throwable.printStackTrace();
				ForceThrowException forceThrowException = (ForceThrowException) ExceptionUtil.getCause(throwable, ForceThrowException.class);
				if (forceThrowException != null) {
					throw new RuntimeException(forceThrowException);
				}
			}
		});

		if(AppGlobal.packageName.equals(Util.getCurProcessName(this))) {
			Document document = XmlConfig.getAppSettingDocument4j();
			ATCompileUtil.init(document);
			Document defaultDocument = XmlConfig.getDocument();
			AppInit.init(this);
			// Compared by reference: when both loads return the same object, the second init is
			// skipped; otherwise the default document is applied after AppInit.init.
			if(document != defaultDocument)
				ATCompileUtil.init(defaultDocument);
			ModuleApiManager.getSettingApi().checkOldScreenPwd(Instance);
			AppSharedPreferences.addCurVerCount();
			initPushManager();
			initDelay();
		}
		FlutterMain.startInitialization(this);
		appLockScreen = new AppLockScreen();
		appLockScreen.init();
	}

	protected void initDelay() {
		// Runs on the computation scheduler and does work only for a logged-in user. Errors go to
		// EmptyThrowableAction, so they never reach the global error handler above.
		Observable.create(new ObservableOnSubscribe<Void>() {
			@Override
			public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
				try {
					if(ModuleApiManager.getAuthApi().isLogin()) {
						ServerConfigManager.trySetAutoCompile();
						EnterpriseUtil.reloadDiskUrl();
						ServerConfigManager.changeModuleServices();
					}
					emitter.onComplete();
				} catch (Throwable e) {
					e.printStackTrace();
					emitter.onError(e);
				}
			}
		})
				.subscribeOn(Schedulers.computation())
				.subscribe(new EmptyNextAction(), new EmptyThrowableAction());
	}

	/**
	 * Exceptions are printed and swallowed so that both onCreate and the plugin-inited receiver
	 * carry on.
	 */
	private void registerPluginReceiver() {
		try {
			SafeClientManager.getSafeClient().registerReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTerminate() {
		// This receiver exists only if the plugin manager was not yet initialized during onCreate.
		if (rePluginInitedBroadcastReceiver != null)
			BaseApplication.Instance.unregisterLocalBroadcastReceiver(rePluginInitedBroadcastReceiver);
		// Unregistering can throw when exit() already removed the receiver; that is ignored.
		try {unregisterLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver);}catch(Exception ex) {}
		super.onTerminate();
	}

	@Override
	protected RePluginConfig createConfig() {
		// Plugins fall back to host classes when a class is not found in the plugin, and plugin
		// signatures are not verified.
		RePluginConfig config = new RePluginConfig();
		config.setUseHostClassIfNotFound(true);
		config.setVerifySign(false);
		return config;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Enabled while the base context is attached, which is before onCreate.
		RePlugin.enableDebugger(base, true);
	}

	protected boolean isMainProcess() {
		// The main process is the one whose name equals the package name.
		return getPackageName().equals(Util.getCurProcessName(this));
	}

	/**
	 * Returns null when the lookup throws.
	 */
	public static ApplicationInfo getCurrentAppInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), 
					PackageManager.GET_UNINSTALLED_PACKAGES);
		}
		catch (Exception e) {
			
		}
		return applicationInfo;
	}
	
	public static int getSdkVersion() {
		// Read through reflection and cached. On failure it returns -1 without caching, so the
		// next call retries.
		if(sdkVersion == null) {
			try {
				Field field = Build.VERSION.class.getField("SDK_INT");
				sdkVersion = (Integer)field.get(new Build.VERSION());
			}
			catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return sdkVersion;
	}

	public static Map<String, String> getDeviceInfo() {
		// Built once and cached. It requires Instance, so it can only be used after onCreate.
		// Above API P, the Android ID is stored under the imsi, imei and iccid keys.
		if(deviceInfoMap == null) {
			Map<String, String> infoMap = new HashMap<>();
			TelephonyManager tm = (TelephonyManager)Instance.getSystemService(Context.TELEPHONY_SERVICE);
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				String androidId = Settings.Secure.getString(Instance.getContentResolver(), Settings.Secure.ANDROID_ID);
				infoMap.put("imsi",androidId);
				infoMap.put("imei", androidId);
				infoMap.put("iccid",androidId);
				infoMap.put("mobile", tm.getLine1Number());
				infoMap.put("model", Build.MODEL);
				infoMap.put("os", Build.VERSION.RELEASE);
			}else{
				infoMap.put("imsi",tm.getSubscriberId());
				infoMap.put("imei", tm.getDeviceId());
				infoMap.put("iccid", tm.getSimSerialNumber());
				infoMap.put("mobile", tm.getLine1Number());
				infoMap.put("model", Build.MODEL);
				infoMap.put("os", Build.VERSION.RELEASE);
			}
			deviceInfoMap = infoMap;
		}
		return deviceInfoMap;
	}

	@Override
	public void exit() {
		super.exit();
		Intent appExitIntent = new Intent(APP_EXIT_ACTION);
		Instance.sendLocalBroadcast(appExitIntent);
		try {
			SafeClientManager.getSafeClient().unregisterReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(appLockScreen != null)
			appLockScreen.destroy();
		AppInit.release(this);
		
		// Repeated in onTerminate; failures are ignored in both places.
		try {unregisterLocalBroadcastReceiver(receiveOrUpdateMessagesReceiver);}catch(Exception ex) {}
	}
	
	/**
	 * Empty here; subclasses can override it.
	 */
	public void broughtToFront() {
		
	}
	
	/**
	 * Empty here; subclasses can override it.
	 */
	public void onResume(Activity activity) {
		
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the launcher home is started from the application
	 * context, not from an activity.
	 */
	public static void backHome() {
		try {
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			Instance.startActivity(intent);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	} 
	
	protected boolean isStartWaitProcess() {
		String processName = Util.getCurProcessName(this);
		// True only for a process whose name ends with "appStarting"; an empty name gives false.
		return !TextUtils.isEmpty(processName) && processName.endsWith("appStarting");
	}

	protected void initPushManager() {
		// Runs on its own thread so push setup does not block onCreate.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Each configured map is matched by its "type" string, and entries with any other
				// type are skipped.
				for (HashMap<String, String> map : ATCompileUtil.ATApp.SYSTEM_PUSH) {
					String type = map.get("type");
					if ("miui".equals(type)) {
						String miuiAppId = map.get("appId");
						String miuiAppKey = map.get("appKey");
						MiuiPushManager.setting(miuiAppId, miuiAppKey);
					}else if ("flyme".equals(type)){
						String flymeAppId = map.get("appId");
						String flymeAppKey = map.get("appKey");
						FlymePushManager.setting(flymeAppId, flymeAppKey);
					}else if ("oppo".equals(type)) {
						String oppoAppKey = map.get("appKey");
						String oppoSecret = map.get("appSecret");
						OppoPushManager.setting(oppoAppKey, oppoSecret);
					}
				}
				// Called unconditionally, whatever the configured list holds.
				EmuiPushManager.setting();
				// The factory may return null, and then push stays uninitialized.
				pushManager = PushManagerFactory.createPushManager();
				if (pushManager != null) {
					pushManager.init(CMBaseApplication.this,
							new AbstractPushManager.PushManagerListener() {
								@Override
								public void onInitSuccess() {
									String id = pushManager.getPushId();
									// The push id is stored only when it is non-empty, so an empty
									// id never overwrites a saved one.
									if(!TextUtils.isEmpty(id)) {
										SharedPrefManager.getInstance(CMBaseApplication.this).setPushId(id);
									}
									Log.d("pushId", "pushId:"+id);
								}

								@Override
								public void onInitFail() {

								}
							});
					// Called right after init is requested, without waiting for the success
					// callback.
					pushManager.clearNotification();
				}
			}
		}.start();
	}

	/**
	 * Requires onCreate to have created appLockScreen in the main process; otherwise this throws
	 * NullPointerException.
	 */
	public static boolean needStartScreenLock() {
		return appLockScreen.needStartScreenLock();
	}
	
	public static void setNeedStartScreenLock(boolean needStartScreenLock) {
		appLockScreen.setNeedStartScreenLock(needStartScreenLock);
	}
	
	/**
	 * Forces text to ignore the system font size. For example, a user scale of 1.3 is reset to
	 * 1.0, and a scale of 1 is left untouched.
	 */
	public static void updateFontScale(Context context) {
		Resources res = context.getResources(); 
        Configuration config = res.getConfiguration(); 
        if (config.fontScale != 1) { 
            config = res.getConfiguration(); 
            config.fontScale = 1; 
            res.updateConfiguration(config, res.getDisplayMetrics()); 
        } 
	}
}
