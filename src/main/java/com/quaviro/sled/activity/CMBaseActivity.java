/*
 * Base activity whose lifecycle hooks handle app-wide work for every screen that extends it. On
 * create it initializes the app, applies an orientation from the launching intent and can block
 * screenshots. On resume it shows safety warnings, starts location recording, refreshes the theme,
 * opens a pending chat and, when logged in, retries queued requests. Static fields shared by all
 * instances track how many activities are started and which one paused last. Event-bus subscribers
 * registered here are remembered per activity and unregistered in onDestroy.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.httpclient.HttpRetry;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.safety_warning.SafetyWarningController;
import com.quaviro.sled.service.LocationService1;
import com.quaviro.sled.service.MapLocationService;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionsUtil;
import com.quaviro.utils.activity.IBackPressListener;

import java.util.ArrayList;
import java.util.List;

import me.touko.okhttp3.RetryRequestInterceptor;

public class CMBaseActivity extends BaseActivity{

	/**
	 * Intent extra key read in onCreate; when it is absent the activity is locked to portrait.
	 */
	public final static String REQUESTED_ORIENTATION = "REQUESTED_ORIENTATION";
	
	/**
	 * Raised in onStart and lowered in onStop across all instances. When A opens B, B starts
	 * before A stops, so the count goes 1 to 2 and back to 1 rather than touching 0.
	 */
	public static int workingActivityNum = 0;
	
	protected static boolean IS_BD_SDK_INIT = false;

	protected  View headBarLayout;
	protected TextView headBarTitleView;

	protected BGTheme theme;
	protected List<Object> eventBusSubscribers = new ArrayList<>();
	protected boolean checkUpgradeOnFromHome = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//在view初始化和setcontentview之前执行
		AppInit.init(getApplication());
		super.onCreate(savedInstanceState);
		//翻转屏幕选项
		int requestOrientation = getIntent().getIntExtra(REQUESTED_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(requestOrientation);

		if(ATCompileUtil.IS_DISABLE_SCREENSHOTS){
			//当前应用内禁止截屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		workingActivityNum++;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		//页面跳转时的过渡方法
		if(intent.getBooleanExtra("EXTRA_ACTIVITY_NO_ANIMATION", false)) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(getIntent().getBooleanExtra("EXTRA_ACTIVITY_NO_ANIMATION", false)) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected View beforeSetContentView(View v) {
		// The theme's init callback calls initWithThemes, so any theme re-initialization also
		// re-colors this activity's head bar.
		theme = new BGTheme(this) {
			@Override
			protected void init() {
				initWithThemes();
			}
		};
		return super.beforeSetContentView(v);
	}

	/**
	 * Set in onPause and cleared in onDestroy only while it still points here, so it names the
	 * most recently paused activity that has not been destroyed.
	 */
	public static CMBaseActivity prevActivity;

	@Override
	protected void onResume() {
		super.onResume();
		SafetyWarningController.tryShowSafetyWarning(this);

		recordLocation();

		// A mismatch between the global color version and the theme's version means colors changed
		// while this screen was in the background, so the theme is switched on return.
		if (theme != null && ATCompileUtil.ATColor.VERSION != theme.getVersion()) {
			theme.change(ATCompileUtil.ATColor.VERSION);
		}
		String accountGradeMsgId = CMBaseApplication.aCache.getAsString("GRADE_MSG_ID_KEY");
		// The cached id is blanked before the lookup, so a pending chat opens at most once, even
		// when no message matches the id.
		if(!TextUtils.isEmpty(accountGradeMsgId)) {
			CMBaseApplication.aCache.put("GRADE_MSG_ID_KEY", "");
			DMessageModel talkMessage = DMessageModel.getById(accountGradeMsgId);
			if(talkMessage != null) {
				ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), talkMessage.getTalkWithCompany(), talkMessage.getTalkWithId(), talkMessage.getTalkWithName(), talkMessage.getTalkWithType());
			}
		}
		CMBaseApplication.Instance.onResume(this);
		// Retries fire on both resume and pause, but only for a logged-in user.
		if(ModuleApiManager.getAuthApi().isLogin()){
			RetryRequestInterceptor.getInstance().retryTrigger();
			HttpRetry.trigger();
		}
		ModuleApiManager.getCheckApi().checkOnActivityResume(this);
		ModuleApiManager.getContactApi().userLoginMark();
		ModuleApiManager.getMsgCenterApi().calibrationUnreadCountOnResume();
		//检查RePlugin是否已初始化
		checkRePluginInited();
	}
	protected void checkRePluginInited(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			PermissionsUtil.checkRePluginInited(this,null);
		}
	}

	//开启了位置记录时，在前台启动定位服务
	private void recordLocation() {
		// Only the exact string "1" enables recording; a missing key or any other value leaves the
		// service unstarted.
		if("1".equals(ACache.get(this).getAsString("OpenBuiltIn->RecordLocation")) ) {
			Intent intent = new Intent(this, MapLocationService.class);
			startService(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		prevActivity = this;

		if(ModuleApiManager.getAuthApi().isLogin()){
			RetryRequestInterceptor.getInstance().retryTrigger();
			HttpRetry.trigger();
		}
		ModuleApiManager.getMsgCenterApi().calibrationUnreadCountOnPause();
	}
	
	@Override
	protected void onFromHome(){
		super.onFromHome();
		// Subclasses can set this flag to false to skip the upgrade check when returning from
		// home.
		if(checkUpgradeOnFromHome) {
			checkUpgrade(); 
		}
		LocationService1.getInstance().onFromHome();
	}
	
	/**
	 * 检测更新
	 */
	protected static void checkUpgrade() {
		long lastCheckUpgradeTime = SP.getLong("lastCheckUpgradeTime", 0);
		// 2 * 60 * 60 * 1000 = 7,200,000 ms, so a remote check runs at most once every two hours.
		// The time is stored only after a non-null result, so a failed fetch lets the next return
		// from home try again.
		if(System.currentTimeMillis() - lastCheckUpgradeTime > 2 * 60 * 60 * 1000) {
			new Thread(){
				public void run() {
					AppUpgradeManager.UpgradeInfo upgradeInfo = AppUpgradeManager.getRemoteUpgradeInfo();
					if(upgradeInfo == null)
						return;
					setLastCheckUpgradeTime(System.currentTimeMillis());
					AppUpgradeManager.tryShowAlert(upgradeInfo);
				}
			}.start();
		}
	}
	public static void setLastCheckUpgradeTime(long time){
		SP.edit().putLong("lastCheckUpgradeTime", time).commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		workingActivityNum--;
	}

	public static boolean appIsRunning() {
		return workingActivityNum != 0;
	}

	@Override
	protected void initViews() {
		headBarLayout = this.findViewById(R.id.head_bar_layout);
		View titleView = findViewById(R.id.head_bar_title_view);
		// The type check tolerates layouts with no title view or a different view there. The
		// "title" extra replaces the text only when it is non-empty.
		if(titleView instanceof TextView) {
			headBarTitleView = (TextView)titleView;
			String title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title))
				headBarTitleView.setText(title);
		}
	}

	@Override
	protected void initListeners() {
	}

	public void initWithThemes() {
		// Null when the layout has no head bar, in which case there is nothing to color.
		if (headBarLayout != null)
			theme.setBackgroundColor(headBarLayout, BGTheme.getAppBarBackgroundColor());
	}

	@Override
	protected boolean onBackPressedIntercept() {
		// The base class gets the first chance to consume the back press; fragments are asked only
		// if it did not.
		boolean handled = super.onBackPressedIntercept();
		if(handled)
			return true;
		return handleBackPressListener();
	}

	protected boolean handleBackPressListener() {
		return doFragmentIntercept(new Method.Func1<Fragment, Boolean>() {
			@Override
			public Boolean invoke(Fragment fragment) {
				// Fragments that do not implement the listener report false and so do not consume
				// the back press.
				if (fragment instanceof IBackPressListener) {
					IBackPressListener listener = (IBackPressListener) fragment;
					return listener.onBackPress();
				}
				return false;
			}
		});
	}

	public void registerEventBus(Object object){
		// Re-registering an equal object is logged and ignored, so the bus gets it once and
		// onDestroy unregisters it once.
		if (eventBusSubscribers.contains(object)) {
			LogPrint.debug(String.format("type %s already regist!", object.getClass().getName()));
			return;
		}
		BGEventBus.getInstance().registerEventBus(object);
		eventBusSubscribers.add(object);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check keeps a newer paused activity from being cleared.
		if (prevActivity == this) {
			prevActivity = null;
		}
		for (Object object : eventBusSubscribers){
			BGEventBus.getInstance().unregisterEventBus(object);
		}
	}
}
