/*
 * Base activity that wraps every content view in a keyboard-aware frame layout, tints and pads the
 * status bar, and keeps app-wide state in static fields and shared preferences. Lifecycle
 * overrides record the foreground activity, count started activities, and on resume decide whether
 * the app came back after more than a second away. That decision is passed to every BaseFragment
 * in the fragment tree through doFragmentIntercept, which also drives back handling and
 * activity-result delivery. Receivers and content observers registered through this class are kept
 * in lazily created collections and unregistered in onDestroy. A signing-certificate check runs at
 * the end of onCreate.
 */
package com.quaviro.sled.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.PackageSignature;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Method.Action3;
import com.quaviro.sled.util.Method.Func1;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.KeyboardListenFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity{
	public View rootView;
	protected LayoutInflater inflater;
	/**
	 * Key under which FragmentActivity saves fragment state, read by reflection in the static
	 * block; if the reflection fails it stays null and onCreate skips removing it.
	 */
	protected static String FRAGMENTS_TAG;
	protected List<BroadcastReceiver> localBroadcastReceiverList;
	protected List<BroadcastReceiver> broadcastReceiverList;
	protected Map<Integer, ContentObserver> contentObserverMap;
	protected ArrayList<Action3<Integer, Integer, Intent>> activityResultHandlers;
	/**
	 * Activity most recently created or resumed, set by obtainActive together with
	 * BaseApplication.currentActivity.
	 */
	public static BaseActivity currentActivity;
	/**
	 * Shared by all activities and created at class load, so BaseApplication.Instance must already
	 * exist; holds lastActiveTime, written in onPause and read in onResume.
	 */
	public static SharedPreferences SP = BaseApplication.Instance.getSharedPreferences("CMBaseActivity", Context.MODE_PRIVATE);
	static {
		try {
			FRAGMENTS_TAG = (String)Reflector.Cache.getField(FragmentActivity.class, "FRAGMENTS_TAG").get(null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	protected KeyboardListenFrameLayout keyboardListenFrameLayout;
	/**
	 * Dropping the saved fragment state before super.onCreate leaves FragmentActivity nothing to
	 * restore, so subclasses must add their fragments again after recreation.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		//移除保存状态中的FRAGMENTS_TAG
		if(savedInstanceState != null && !TextUtils.isEmpty(FRAGMENTS_TAG)) {
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		//在super.onCreate之前设置当前Activity。
		obtainActive(this);

		// Both locale changes run before super.onCreate, so resources loaded during creation
		// already use the chosen language.
		UITools.changeLocaleLanguage(BaseActivity.this); //改变Activity语言
		UITools.changeLocaleLanguage(BaseApplication.Instance); //改变Application语言

		super.onCreate(savedInstanceState);
		// Paired with ActivityManager.remove in onDestroy.
		ActivityManager.add(BaseActivity.this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//校验sig
		validSignature(this);
	}
	/**
	 * Keeps the activity's and the application's currentActivity fields in step; called from
	 * onCreate and again from onResume when an activity returns to the foreground.
	 */
	public static void obtainActive(BaseActivity activity){
		BaseActivity.currentActivity = activity;
		BaseApplication.currentActivity = activity;
	}
	@Override
	public void setContentView(int layoutId) {
			// Needs onCreate to have run, since inflater is set there; inflating with a null
			// parent drops the layout root's own params, and setContentView(View) then applies
			// MATCH_PARENT on both axes.
			View view = inflater.inflate(layoutId, null);
			setContentView(view);
	}
	/**
	 * Hook for subclasses to wrap or replace the content view; the returned view becomes rootView
	 * and is placed inside the keyboard frame layout.
	 */
	protected View beforeSetContentView(View childView){
		return childView;
	}
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Padding is recomputed because the decor's layout-fullscreen flag and the status bar
		// height are read fresh on each call.
		fillStatebarSpace();
	}

	/**
	 * With SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN the content is laid out under the status bar, so the
	 * wrapper gets top padding equal to the bar height; otherwise padding is cleared. Does nothing
	 * before setContentView has created the wrapper.
	 */
	protected void fillStatebarSpace(){
		if(keyboardListenFrameLayout == null)
			return;
		if((getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0){
			keyboardListenFrameLayout.setPadding(0, getStatusBarHeight(BaseActivity.this), 0, 0);
		}else {
			keyboardListenFrameLayout.setPadding(0, 0, 0, 0);
		}
	}

	public static int getStatusBarHeight(Context context) {

		Resources resources = context.getResources();

		int resourceId = resources.getIdentifier("status_bar_height",
				"dimen", "android");

		return resources.getDimensionPixelSize(resourceId);
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// rootView is the hook's result, not the KeyboardListenFrameLayout that wraps it.
		rootView = view = beforeSetContentView(view);

		keyboardListenFrameLayout = new KeyboardListenFrameLayout(BaseActivity.this);
		keyboardListenFrameLayout.setResizeOnApplyWindow(true);
		keyboardListenFrameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The caller's params apply to the wrapper, while the wrapped view always fills it.
		super.setContentView(keyboardListenFrameLayout, params);

		// initViews and initListeners run only after the view tree is attached, so subclasses can
		// look up views there.
		initViews();
		initListeners();

		initTintStatusBar(getResources().getColor(R.color.app_bar_background_color));
	}

	/**
	 * Valid only after setContentView; before that keyboardListenFrameLayout is null.
	 */
	public void setAutoResizeOnApplyWindow(boolean autoResizeOnApplyWindow){
		keyboardListenFrameLayout.setResizeOnApplyWindow(autoResizeOnApplyWindow);
	}

	public boolean isAutoResizeOnApplyWindow(){
		return keyboardListenFrameLayout.isResizeOnApplyWindow();
	}

	protected void initTintStatusBar(int statusBarColor){
		/*判断app是否改变过状态栏颜色*/
		boolean isChangeStatusBarColor = ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED;
		// Compile-time switch: when off, the status bar keeps the theme's color.
		if (!isChangeStatusBarColor){
			return;
		}

		setTintStatusBar(statusBarColor);
	}

	public void setTintStatusBar(int statusBarColor){
		try{
			// Window.setStatusBarColor exists only from Lollipop, and it needs
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect; older devices are left unchanged.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(statusBarColor);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		//根据窗口的全屏标志设置系统UI可见性

		int systemUiVisibilityFlag = 0;
		// A window with FLAG_FULLSCREEN hides the status bar; otherwise content is drawn under it
		// unless a subclass returns false from useLayoutFullScreenMode.
		if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			systemUiVisibilityFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else if(useLayoutFullScreenMode()){
			systemUiVisibilityFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		// A white app bar gets dark status bar icons so they stay visible.
		if(getResources().getColor(R.color.app_bar_background_color) == Color.WHITE){
			systemUiVisibilityFlag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}

		// With no flags chosen, the decor's current visibility is left as it is.
		if(systemUiVisibilityFlag != 0){
			getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityFlag);
		}

		// Must follow the visibility update, because fillStatebarSpace reads the decor's flags.
		fillStatebarSpace();

		String cacheDir = AppGlobal.sdcardDir;
		File file =new File(cacheDir);
		if(!file.exists()){
			// mkdir creates only the last path segment, so the parent directory has to exist
			// already.
			file.mkdir();
		}
		isActive = true;
		obtainActive(this);
		super.onResume();
		// Example: paused at 10000 ms and resumed at 13500 ms gives 3500 > 1000, so onFromHome
		// runs; a first launch with no stored time (0), or a resume within a second of the last
		// onPause, takes onResumeWithoutFromHome.
		long lastActiveTime = SP.getLong("lastActiveTime", 0L);

		if(lastActiveTime != 0 && (System.currentTimeMillis() - lastActiveTime) > 1000) {
			onFromHome();
		}else {
			onResumeWithoutFromHome();
		}
	}

	/**
	 * The callback returns false, so traversal never stops early and every BaseFragment, nested
	 * ones included, is told.
	 */
	protected void onFromHome(){
		doFragmentIntercept(new Func1<Fragment, Boolean>(){
			@Override
			public Boolean invoke(Fragment fragment) {
				if(fragment instanceof BaseFragment){
					BaseFragment baseFragment = (BaseFragment)fragment;
					baseFragment.onFromHomeFromActivity();
				}
				return false;
			}
		});
	}

	protected void onResumeWithoutFromHome(){
		doFragmentIntercept(new Func1<Fragment, Boolean>(){
			@Override
			public Boolean invoke(Fragment fragment) {
				if(fragment instanceof BaseFragment){
					BaseFragment baseFragment = (BaseFragment)fragment;
					baseFragment.onResumeWithoutFromHome();
				}
				return false;
			}
		});
	}

	/**
	 * Static, so it reflects the whole app: true from any BaseActivity's onResume until the next
	 * onPause.
	 */
	public static boolean isActive;
	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		// commit writes synchronously, so the timestamp is stored before onPause returns and the
		// next onResume can read it.
		SP.edit().putLong("lastActiveTime", System.currentTimeMillis()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The counter goes up in onStart and down in onStop. Each change is broadcast locally
		// with the new value under "num".
		increaseActiveActivityNumber();
	}

	@Override
	protected void onStop() {
		super.onStop();
		reduceActiveActivityNumber();
	}

	/**
	 * Subclasses return false to keep content below the status bar when the window is not
	 * fullscreen.
	 */
	protected boolean useLayoutFullScreenMode(){
		return true;
	}

	public static final String ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED = "com.quaviro.action.ACTIVE_ACTIVITY_NUMBER_CHANGED_ACTION";
	public static final String ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM = "num";

	/**
	 * Static count of BaseActivity instances between onStart and onStop, shared by every subclass.
	 */
	public static int activeActivityNumber = 0;

	public static void increaseActiveActivityNumber() {
		activeActivityNumber++;
		Intent intent = new Intent(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED);
		intent.putExtra(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM, activeActivityNumber);
		BaseApplication.Instance.sendLocalBroadcast(intent);
	}

	public static void reduceActiveActivityNumber() {
		activeActivityNumber--;
		Intent intent = new Intent(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED);
		intent.putExtra(ACTION_ACTIVE_ACTIVITY_NUMBER_CHANGED_KEY_NUM, activeActivityNumber);
		BaseApplication.Instance.sendLocalBroadcast(intent);
	}

	@Override
	public ContentResolver getContentResolver() {
		return super.getContentResolver();
	}

	/**
	 * All three collections are created on first use; onDestroy checks each for null, so an
	 * activity that never registered anything skips that cleanup.
	 */
	public List<BroadcastReceiver> getLocalBroadcastReceiverList() {
		if(localBroadcastReceiverList == null){
			localBroadcastReceiverList = new ArrayList<BroadcastReceiver>();
		}
		return localBroadcastReceiverList;
	}

	public List<BroadcastReceiver> getBroadcastReceiverList() {
		if(broadcastReceiverList == null){
			broadcastReceiverList = new ArrayList<BroadcastReceiver>();
		}
		return broadcastReceiverList;
	}

	public Map<Integer, ContentObserver> getContentObserverMap(){
		if(contentObserverMap == null){
			contentObserverMap = new HashMap<Integer, ContentObserver>();
		}
		return contentObserverMap;
	}

	/**
	 * A receiver is tracked only once, but it is registered with the application on every call.
	 */
	public void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter){
		List<BroadcastReceiver> receiverList = getLocalBroadcastReceiverList();
		if(!receiverList.contains(receiver)){
			receiverList.add(receiver);
		}
		BaseApplication.Instance.registerLocalBroadcastReceiver(receiver, intentFilter);
	}

	/**
	 * An untracked receiver is still unregistered, and the exception raised when it was never
	 * registered is printed rather than thrown.
	 */
	public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver){
		if(localBroadcastReceiverList != null && localBroadcastReceiverList.contains(receiver)){
			BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
			localBroadcastReceiverList.remove(receiver);
		}
		else {
			try{
				BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tracking the receiver lets onDestroy unregister it if the subclass does not.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
		List<BroadcastReceiver> receiverList = getBroadcastReceiverList();
		if(!receiverList.contains(receiver)){
			receiverList.add(receiver);
		}
		return super.registerReceiver(receiver, filter);
	}

	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler){
		List<BroadcastReceiver> receiverList = getBroadcastReceiverList();
		if(!receiverList.contains(receiver)){
			receiverList.add(receiver);
		}
		return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
	}

	public void unregisterReceiver(BroadcastReceiver receiver){
		if(broadcastReceiverList != null && broadcastReceiverList.contains(receiver)){
			super.unregisterReceiver(receiver);
			broadcastReceiverList.remove(receiver);
		}
		else {
			try {
				super.unregisterReceiver(receiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Observers are keyed by uri.hashCode(); a second call for the same URI is ignored even with a
	 * different observer, and observers stay registered until onDestroy.
	 */
	public void registerContentObserver(Uri uri, boolean descendent, ContentObserver observer){
		Map<Integer, ContentObserver> observerMap = getContentObserverMap();
		if(observerMap.containsKey(uri.hashCode())){
			return;
		}
		observerMap.put(uri.hashCode(), observer);
		getContentResolver().registerContentObserver(uri, descendent, observer);
	}

	@Override
	public void onBackPressed() {
		if(onBackPressedIntercept()){
			return;
		}
		super.onBackPressed();
	}


	/**
	 * Fragments get the first chance to consume back; after that a non-empty back stack is popped
	 * here, and returning true stops onBackPressed from calling super a second time.
	 */
	protected boolean onBackPressedIntercept(){
		if(doFragmentIntercept(new Func1<Fragment, Boolean>(){
			@Override
			public Boolean invoke(Fragment fragment) {
				if(fragment instanceof BaseFragment){
					BaseFragment baseFragment = (BaseFragment)fragment;
					return baseFragment.onBackPressedIntercept();
				}
				return false;
			}
		})){
			return true;
		}

		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			super.onBackPressed();
			return true;
		}
		return false;
	}

	public boolean doFragmentIntercept(Func1<Fragment, Boolean> intercept){
		FragmentManager fm = getSupportFragmentManager();
		return doFragmentIntercept(fm.getFragments(), intercept);
	}

	/**
	 * Depth-first with each parent before its children, stopping at the first true. With [A, B]
	 * and A holding child A1, the order is A, A1, B; an exception skips that fragment's subtree
	 * and moves on to the next sibling.
	 */
	protected boolean doFragmentIntercept(List<Fragment> fragments, Func1<Fragment, Boolean> intercept){
		if(fragments != null){
			for (Fragment fragment : fragments) {
				if(fragment == null){
					continue;
				}
				try{
					if(intercept.invoke(fragment)){
						return true;
					}

					FragmentManager fm = fragment.getChildFragmentManager();
					if(doFragmentIntercept(fm.getFragments(), intercept)){
						return true;
					}
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs before super.onDestroy, while the context can still unregister.
		ActivityManager.remove(this);
		if(localBroadcastReceiverList != null){
			for (BroadcastReceiver receiver : localBroadcastReceiverList) {
				BaseApplication.Instance.unregisterLocalBroadcastReceiver(receiver);
			}
			localBroadcastReceiverList.clear();
		}

		if(broadcastReceiverList != null){
			for (BroadcastReceiver receiver : broadcastReceiverList) {
				// super is called directly because the overridden unregisterReceiver would remove
				// entries from the list being iterated.
				super.unregisterReceiver(receiver);
			}
			broadcastReceiverList.clear();
		}

		if(contentObserverMap != null){
			for (ContentObserver observer : contentObserverMap.values()) {
				getActivity().getContentResolver().unregisterContentObserver(observer);
			}
			contentObserverMap.clear();
		}

		super.onDestroy();
	}

	public BaseActivity getActivity(){
		return this;
	}

	protected void initViews() {
	}

	protected void initListeners() {
	}

	public void finish() {
		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(activityResultHandlers != null) {
			// The handler list is copied first because ActivityResultActionStatic.invoke removes
			// itself from it during this loop.
			Object[] actionArray = activityResultHandlers.toArray();
			int len = actionArray.length;
			for (int i = 0; i < len; i++) {
				@SuppressWarnings("unchecked")
				Action3<Integer, Integer, Intent> action = (Action3<Integer, Integer, Intent>) actionArray[i];
				action.invoke(requestCode, resultCode, data);
			}
		}

		// 执行Fragment的回调
		doFragmentIntercept(new Func1<Fragment, Boolean>(){
			@Override
			public Boolean invoke(Fragment fragment) {
				// Every fragment in the tree gets the result, nested ones included, because the
				// callback always returns false.
				fragment.onActivityResult(requestCode, resultCode, data);
				return false;
			}
		});
	}

	/**
	 * Request code is the handler's hashCode cut to its low 16 bits, the width FragmentActivity
	 * accepts. Example: a hash of 0x12345678 gives 0x5678 = 22136. With no handler, -100 & 0xffff
	 * gives 65436.
	 */
	public void startActivityForResult (Intent intent, ActivityResultActionStatic action){
		int rc = -100;
		if(action != null) {
			addActivityResultHandler(action);
			rc = action.hashCode();
		}
		rc &= 0xffff;
		startActivityForResult(intent, rc);
	}

	public void addActivityResultHandler(Action3<Integer, Integer, Intent> action){
		getActivityResultHandlers().add(action);
	}

	public void removeActivityResultHandler(Action3<Integer, Integer, Intent> action){
		getActivityResultHandlers().remove(action);
	}

	protected ArrayList<Action3<Integer, Integer, Intent>> getActivityResultHandlers(){
		if(activityResultHandlers == null){
			activityResultHandlers = new ArrayList<Method.Action3<Integer,Integer,Intent>>();
		}

		return activityResultHandlers;
	}

	/**
	 * One-shot handler: it runs only when its masked hashCode equals the request code, then
	 * unregisters itself from the activity.
	 */
	public static abstract class ActivityResultActionStatic implements Method.Action3<Integer, Integer, Intent>{
		protected BaseActivity baseActivity;
		public ActivityResultActionStatic(BaseActivity baseActivity){
			this.baseActivity = baseActivity;
		}

		@Override
		public void invoke(Integer requestCode, Integer resultCode, Intent data) {
			if((hashCode() & 0xffff) == requestCode){
				run(requestCode, resultCode, data);
				baseActivity.removeActivityResultHandler(this);
			}
		}
		public abstract void run(Integer requestCode, Integer resultCode, Intent data);
	}

	/**
	 * Inner form that binds to the enclosing activity implicitly.
	 */
	public abstract class ActivityResultAction extends ActivityResultActionStatic{
		public ActivityResultAction(){
			super(BaseActivity.this);
		}
	}

	/**
	 * Adapter for callers that need only the result code and data.
	 */
	public static abstract class BaseActivityResultListener extends ActivityResultActionStatic{
		public BaseActivityResultListener(BaseActivity baseActivity){
			super(baseActivity);
		}

		@Override
		public void run(Integer requestCode, Integer resultCode, Intent data) {
			onActivityResult(resultCode, data);
		}

		public abstract void onActivityResult(int resultCode, Intent data);
	}

	/**
	 * The check is skipped when the keystore check is off at compile time, when running in a
	 * process other than the main package process, or when no signature info can be read.
	 */
	protected static void validSignature(Activity activity) {
		if (!ATCompileUtil.ATGlobal.IS_VALID_KEY_STORE){
			return;
		}

		String processName = Util.getCurProcessName(activity);
		if (!AppGlobal.packageName.equals(processName))
			return;

		PackageSignature.SignatureInfo signatureInfo = PackageSignature.getSignatureInfo(activity);
		if (signatureInfo == null) {
			return;
		}

		String linkShaFinger = "64:E4:D5:6C:D8:D4:2D:1A:FA:20:3D:00:6A:1E:D5:66:B3:81:6F:A5";
		// Normalized to lowercase hex without colons, the form compared against getShaHex().
		linkShaFinger = linkShaFinger.replace(":", "").toLowerCase();
		if (!signatureInfo.getShaHex().equals(linkShaFinger)) {
			String msg = UITools.getLocaleTextResource(com.quaviro.sled.util.R.string.download_genuine_apk);
			msg = StringUtil.format(msg, ATCompileUtil.APP_UPGRADE);
			// On a mismatch a long toast shows a localized message formatted with APP_UPGRADE, and
			// the activity is finished from a background thread.
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The five-second delay keeps the activity open long enough for the toast
						// to be seen.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activity.finish();
				}
			}).start();
		}
	}
}
