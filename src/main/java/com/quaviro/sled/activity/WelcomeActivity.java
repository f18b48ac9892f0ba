/*
 * Runs the launch screen: it sets up the locale, keeps the intent extras, runs app initialization
 * on a computation thread, and then picks the next screen on the main thread. Control goes from
 * startInit either to the guide screen or to checkLogin, which picks the launcher-image screen,
 * the main screen or the login screen. turnToActivity then lets an optional welcome action from
 * the safe-client API proceed or redirect, and either opens a plugin home page for a result or
 * calls turnToNewActivity. The fields bundle, turnToClass and startPluginActivity carry state
 * across these asynchronous steps and into onActivityResult. resolveFromWX separately queues a
 * deferred launch action on MainActivity's resume stack.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.SpecificUtils.AnHuiUtils;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.safety_warning.SafetyWarningController;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.LauncherSync;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.SlideView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity {

	private static final String TAG = "WelcomeActivity";

	private ImageView mainIView;
	protected SlideView slideView;
	protected IAuthApi authApi;
	private TextView versionTv;
	private TextView xinchunTv;
	private Bundle bundle;

	/**
	 * Target chosen by turnToActivity; the welcome callback may replace it with the login class,
	 * and onActivityResult reuses it after the plugin page returns.
	 */
	private Class turnToClass;
	/**
	 * Request code for the plugin home page, checked in onActivityResult so that other results are
	 * ignored.
	 */
	private int startPluginActivityCode = 1086;
	/**
	 * Set only when the plugin home page is started, so onActivityResult continues to turnToClass
	 * only after that path.
	 */
	private boolean startPluginActivity = false;

	/**
	 * Set in onCreate and compared in startNewActivity to delay a start that comes less than a
	 * second after creation.
	 */
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second launcher instance started on top of an existing task finishes at once, so
		// initialization and navigation run only in the root instance.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(action)) {
				finish();
				return;
			}
		}
		startTime = System.currentTimeMillis();

		UITools.mCurLocale = null;
		UITools.changeLocaleLanguage(BaseApplication.Instance);
		UITools.changeLocaleLanguage(com.quaviro.sled.atcompile.BaseApplication.Instance);

		// Must run before startInit, because the navigation consumer reads the bundle field to
		// decide whether to show the guide.
		getIntentData();
		startInit();
		ActivityManager.add(this);

		SafetyWarningController.reset();

		resolveFromWX();
	}

	@Override
	public void finish(){
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.remove(this);
	}

	/**
	 * Stores extras only when they exist, so a null bundle field later means the launch carried no
	 * extras.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				this.bundle = bundle;
			}
		}
		// 安徽 接受外面的数据
		AnHuiUtils.getIntentData(intent);
	}


	private void startInit(){
		authApi = ModuleApiManager.getAuthApi();

		// Initialization and the chat list request run off the main thread, and the next screen is
		// chosen on the main thread. The error consumer also calls checkLogin, so navigation
		// proceeds whether or not initialization throws.
		Observable
				.<Object>create(
						new ObservableOnSubscribe<Object>() {
							@Override
							public void subscribe(ObservableEmitter<Object> emitter)
									throws Exception {
								try {
									AppInit.init(getApplication());
									loadChatConversationList();
									emitter.onNext(new Object());
									emitter.onComplete();
								} catch (Throwable e) {
									e.printStackTrace();
									emitter.onError(e);
								}
							}
						}).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
							@Override
							public void accept(Object o) throws Exception {
								// On a new install or new version with HAS_GUIDE set, a launch
								// whose extras hold appCode skips the guide and goes through
								// checkLogin, while no extras or no appCode opens the guide.
								// Without HAS_GUIDE, or on an ordinary start, checkLogin runs.
								if (AppSharedPreferences.isNewApp ||
										AppSharedPreferences.isNewVersion) {
									//新版本的时候检查是否有引导页
									if (ATCompileUtil.ATGlobal.HAS_GUIDE) {
										if (bundle == null) {
											turnToActivity(Guide2Activity.class);
										} else {
											if (bundle.get("appCode") != null) {
												checkLogin();
											} else {
												turnToActivity(Guide2Activity.class);
											}
										}
									} else {
										checkLogin();
									}
								} else {
									checkLogin();
								}
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable e) throws Exception {
								e.printStackTrace();
								checkLogin();
							}
						});
	}

	/**
	 * Subscribes a separate background fetch of the conversation list for logged-in users without
	 * waiting for it. Its failures are printed and swallowed, so startInit's emission does not
	 * depend on it.
	 */
	protected void loadChatConversationList() {
		Observable.<Object>create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> emitter)
					throws Exception {
				try {
					if (authApi.isLogin()) {
						try {
							ChatConversationManager.getInstance().getList();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					emitter.onNext(new Object());
					emitter.onComplete();
				} catch (Throwable e) {
					e.printStackTrace();
					emitter.onError(e);
				}
			}
		}).subscribeOn(Schedulers.computation())
				.subscribe(new EmptyNextAction<Object>(),
						new EmptyThrowableAction<Throwable>());
	}

	/**
	 * A logged-in user whose enterprise UI flag is set gets the flag cleared, a notice shown, the
	 * individual config reloaded and the last app version stored under their user id. The launcher
	 * image file then decides between LauncherActivity and MainActivity, and logged-out users go
	 * to the auth module's login class.
	 */
	private void checkLogin() {
		if (authApi.isLogin()) {
			if (SharedPrefManager.getInstance(BaseApplication.Instance)
					.getEnterpriseUIHasChange(this, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
				SharedPrefManager.getInstance(BaseApplication.Instance)
						.setEnterpriseUIHasChange(this, false, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
				Toast.makeText(this, UITools.getLocaleTextResource(R.string.update_ui_config), Toast.LENGTH_LONG).show();

				XmlConfig.tryLoadIndiviConfig();
				SharedPrefManager.getInstance(this)
						.setLastAppVersion(authApi.getLoginInfo().getUserId(),AppGlobal.versionCode);
			}

			File imageFile = new File(LauncherSync.launcherImagePath);
			if (imageFile.exists()) {
				overridePendingTransition(R.anim.scale_none,
						R.anim.scale_none);
				turnToActivity(LauncherActivity.class);
			} else {
				turnToActivity(MainActivity.class);
			}
		} else {
			turnToActivity(ModuleApiManager.getAuthApi().getLoginActivityClass());
		}
	}


	private void turnToActivity(Class cls) {
		this.turnToClass = cls;
		// The final step: a non-empty plugin home page takes precedence over turnToClass.
		Method.Action action = new Method.Action(){
			@Override
			public void invoke() {
				LogPrint.debug(TAG, "turnToActivity invoke");
				if(turnToClass != null)
					LogPrint.debug(TAG, "turnToActivity turnToClass:" + turnToClass.getSimpleName());

				String homePage = ModuleApiManager.getSafeClientApi().getHomePage();
				LogPrint.debug(TAG, "turnToActivity homePage:" + homePage);
				// Opens the named component in this package for a result; onActivityResult then
				// decides whether to continue to turnToClass.
				if(!TextUtils.isEmpty(homePage)) {
					startPluginActivity = true;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getPackageName(), homePage));
					startActivityForResult(intent, startPluginActivityCode);
					overridePendingTransition(0, 0);
				}else {
					turnToNewActivity(turnToClass);
				}
			}
		};
		Method.Action2<Activity, Method.Action1<JSONObject>> welcomeAction = ModuleApiManager.getSafeClientApi().getWelComeAction(this);
		// The welcome callback proceeds unchanged on null or turn_to_new_activity. With
		// turn_to_login_activity it first swaps MainActivity or LauncherActivity for the login
		// class. Any other object leaves the callback doing nothing. With no welcome action the
		// step runs directly.
		if(welcomeAction != null){
			welcomeAction.invoke(this, new Method.Action1<JSONObject>() {

				@Override
				public void invoke(JSONObject p) {
					if(p == null) {
						action.invoke();
					}else if(p.optBoolean("turn_to_new_activity")) {
						action.invoke();
					}else if(p.optBoolean("turn_to_login_activity")){
						if(turnToClass.equals(MainActivity.class)){
							turnToClass = ModuleApiManager.getAuthApi().getLoginActivityClass();
						}else if(turnToClass.equals(LauncherActivity.class)){
							turnToClass = ModuleApiManager.getAuthApi().getLoginActivityClass();
						}
						action.invoke();
					}
				}
			});
		}else{
			action.invoke();
		}
	}

	/**
	 * HAS_COVER routes through startWelcomeAnimation, which also ends in startNewActivity for a
	 * non-null class.
	 */
	private void turnToNewActivity(Class cls){
		if (ATCompileUtil.ATGlobal.HAS_COVER) {
			startWelcomeAnimation(cls);
		}else {
			startNewActivity(cls);
		}
	}

	private void startNewActivity(Class cls) {
		LogPrint.debug(TAG, "startNewActivity:" + cls.getSimpleName());
		final Intent intent = new Intent(CMBaseApplication.Instance, cls);
		// An appCode in the extras changes the route. When logged in, a known code starts that app
		// through the app API and an unknown code shows a toast; when logged out, the extras are
		// passed on to cls. Each of these finishes this screen. Extras without appCode fall
		// through to the normal start.
		if (bundle != null) {
			if (authApi.isLogin()) {
				String appCode = bundle.getString("appCode");
				if (appCode != null) {
					AppModel app = AppModel
							.getByCode(appCode);

					if (app != null) {
						CMBaseApplication.currentActivity = this;
						ModuleApiManager.getAppApi().startApp(this, app);
						finish();
						return;
					} else {
						Toast.makeText(this, UITools.getLocaleTextResource(R.string.app_not_exist),
								Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}
			} else {
				String appCode = bundle.getString("appCode");
				if (appCode != null) {
					Intent mIntent = new Intent(this, cls);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					finish();
					return;
				}
			}
		}
		intent.putExtra("isFromSystemLauncher", true);
		// Example: at 300 ms after onCreate the start is posted 500 ms later, while at 1200 ms it
		// starts immediately.
		if(System.currentTimeMillis() - startTime < 1000) {
			BaseApplication.uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
				}
			}, 500);
		}else{
			startActivity(intent);
		}
		// This screen finishes 5000 ms after this call in both branches, including when the start
		// itself was delayed.
		BaseApplication.uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 5000);
	}

	private void startWelcomeAnimation(final Class cls) {
		if (cls != null) {
			startNewActivity(cls);
		} else {
			// With no class, only an existing launcher image leads anywhere, back through
			// turnToActivity; otherwise this method does nothing.
			File imageFile = new File(LauncherSync.launcherImagePath);
			if (imageFile.exists()) {
				overridePendingTransition(R.anim.scale_none,
						R.anim.scale_none);
				turnToActivity(LauncherActivity.class);
			}
		}
	}

	/**
	 * Slides mainIView left by its own width over 400 ms and keeps it at the end position.
	 */
	public void showLeftOutAnim() {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		mainIView.startAnimation(animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the plugin home page's result with extras is handled. Going on to turnToClass needs
		// turn_to_new_activity, a prior plugin start and a target; otherwise finish_all_activity
		// alone finishes this screen.
		if(requestCode != startPluginActivityCode)
			return;
		if(data == null)
			return;
		Bundle bundle = data.getExtras();
		if(bundle == null)
			return;
		boolean turn_to_new_activity = data.getExtras().getBoolean("turn_to_new_activity", false);
		boolean finish_all_activity = data.getExtras().getBoolean("finish_all_activity", false);
		if(turn_to_new_activity && startPluginActivity && turnToClass != null){
			turnToNewActivity(turnToClass);
		}else if(finish_all_activity){
			finish();
		}
	}

	/**
	 * Acts only when the extras contain launchParam. Clearing the stack before the push leaves
	 * this action as the only queued entry.
	 */
	protected void resolveFromWX() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle == null)
			return;
		if(!bundle.containsKey("launchParam"))
			return;
		MainActivity.onResumeActionStack.clear();
		MainActivity.onResumeActionStack.push(new Method.Action() {
			@Override
			public void invoke() {
				try {
					// launchParam must be a JSON object string carrying actionName, and every
					// other top-level key becomes a string parameter. For example,
					// {"actionName":"a","id":5} invokes "a" with id mapped to "5". Parse failures
					// are printed and dropped.
					String launchParamString = bundle.getString("launchParam");
					JSONObject launchParam = new JSONObject(launchParamString);
					String actionName = launchParam.optString("actionName", null);
					if(TextUtils.isEmpty(actionName))
						return;
					Map<String, String> params = new HashMap<>();
					Iterator<String> keys = launchParam.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						params.put(key, launchParam.get(key).toString());
					}
					params.remove("actionName");
					ModuleApiManager.getDiscoveryApi().invoke(WelcomeActivity.this, actionName, "", params);
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		});
	}
}
