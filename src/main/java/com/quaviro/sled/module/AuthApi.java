/*
 * Implements the authentication API. Most calls hand off to AuthManager, SsoService,
 * SharedPrefManager or ActivityManager, or build an Intent for a login-related screen.
 * cancellation and goLoginActivity close the app's open activities, and cancellation also clears
 * stored login data, stops the push service and clears notifications. syncContextUser fetches the
 * current user, checks whether the enterprise changed, and then writes the user's id, admin flag,
 * permissions and enterprise to preferences and to the in-memory LoginInfo. A list of logged-in
 * listeners is kept here for other code to read through getLoggedListenerList.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.ActivityManager;
import com.quaviro.sled.activity.ForgetPasswordFirstStepFragment;
import com.quaviro.sled.activity.ForgetPwdActivity;
import com.quaviro.sled.activity.Guide2Activity;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.LoginWithoutUPActivity;
import com.quaviro.sled.activity.LoginWebConfirmFragment;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.RegisteUserFirstStepFragment;
import com.quaviro.sled.activity.SimulateExperienceByMobileFragment;
import com.quaviro.sled.activity.SimulateExperienceFragment;
import com.quaviro.sled.activity.SyncDataActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ClearMessageNotificationEvent;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.extension.RxHelper;

public class AuthApi extends EmptyApi implements IAuthApi {

	private static final String TAG = "AuthApiLOG";
	@Override
	public String getModuleName() {
		return "Authentication";
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public boolean isLogin() {
		return AuthManager.isLogin();
	}

	@Override
	public LoginInfo getLoginInfo() {
		return AuthManager.getLoginInfo();
	}

	@Override
	public void logout() {
		LogPrint.debug("logout call");
		AuthManager.logout();
	}

	@Override
	public void setLoginInfo(LoginInfo logInfo) {
		AuthManager.setLoginInfo(logInfo);
	}

	@Override
	public void setPassword(String pwd) {
		AuthManager.setPassword(pwd);
	}

	@Override
	public void cancellation(final Context context) {
		this.cancellation(context, true);
	}

	@Override
	public void cancellation(Context context, boolean isNeedBackLoginActivity) {
		// Stored login data is cleared before AuthManager.logout runs; the flag decides whether
		// AuthManager goes back to the login screen.
		SharedPrefManager.getInstance(context).logout();
		AuthManager.logout(isNeedBackLoginActivity);

		//发送停止推送服务的请求
		Intent intent = new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE);
		// Limiting the intent to this app's own package means only this app's service receives the
		// stop request.
		intent.setPackage(BaseApplication.Instance.getPackageName());
		context.startService(intent);

		//通知退出时，就清除消息通知
		BGEventBus.getInstance().getEventBus().post(new ClearMessageNotificationEvent());

		//遍历所有Activity并finish，需要返回登录页时保留LoginActivity
		List<Activity> activities = ActivityManager.getActivities();
		if(activities==null||activities.isEmpty())
			return;
		// The loop works on a copy, so finishing an activity and calling ActivityManager.remove
		// never change the list being iterated. The iterator.remove only trims the copy.
		List<Activity> finishActivities = new ArrayList<Activity>();
		finishActivities.addAll(activities);
		//遍历finish
		Iterator<Activity> iterator = finishActivities.iterator();
		LogPrint.debug(TAG, "size:" + finishActivities.size());

		while (iterator.hasNext()){
			Activity activity = iterator.next();
			if(activity == null){
				continue;
			}
			// When a return to login is wanted, LoginActivity instances stay open and stay
			// registered in ActivityManager; every other non-null activity is finished and
			// unregistered.
			if((activity instanceof LoginActivity) && isNeedBackLoginActivity){
				continue;
			}
			LogPrint.debug(TAG, "activity:" + activity.getClass().getSimpleName());
			activity.finish();
			iterator.remove();
			ActivityManager.remove(activity);
		}

	}

	@Override
	public void goLoginActivity(Context context) {
        // All of the app's notifications are cancelled before the login screen opens.
        NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nf.cancelAll();

		Intent i = new Intent(context, getLoginActivityClass());
		//开启LoginActivity之前，先清除在Activity栈中它之上的所有Activity
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// The start goes through the application context, and FLAG_ACTIVITY_NEW_TASK is required
		// for an Activity started from a non-Activity context.
		CMBaseApplication.Instance.startActivity(i);
		// The list is copied so that activities which unregister themselves while finishing cannot
		// disturb the loop. Any activity of the login class, which subclasses can change, is left
		// open, including the one just started.
		List<Activity> cloneActivities = new ArrayList<>(ActivityManager.getActivities());
		for (Activity activity : cloneActivities) {
			if(getLoginActivityClass().isInstance(activity)) {
				continue;
			}
			activity.finish();
		}
	}

	@Override
	public void goGuideActivity(Context context) {
		Intent intent = new Intent(context, Guide2Activity.class);
		context.startActivity(intent);
	}

	@Override
	public void tryAutoLogin(boolean isNeedBackLoginActivity) {
		AuthManager.tryAutoLogin(isNeedBackLoginActivity);
	}

	@Override
	public void forgetPwd(Context context) {
		Intent intent;

		// Only the EMAIL build setting uses ForgetPwdActivity; any other setting opens the
		// fragment-based flow.
		if(ATCompileUtil.FORGET_PWD_TYPE == ATCompileUtil.ForgetPwdType.EMAIL) {
			intent = new Intent(context, ForgetPwdActivity.class);
		}else{
			intent = NormalFragmentActivity.makeIntent(context, ForgetPasswordFirstStepFragment.class);
		}

		context.startActivity(intent);
	}

	/** The scan is first told to the server (login token, qrcode/create); its nonce goes with the confirm or cancel. */
	@Override
	public void loginByQcode(final Context context, final String key) {
		// The confirm screen opens only when LoginHelper calls back. It carries the scanned key
		// and the server's nonce taken from the response map.
		LoginHelper.LoginByQcode(context, key, new Method.Action1<Map<String, String>>() {
			@Override
			public void invoke(Map<String, String> responseData) {
				Intent intent = NormalFragmentActivity.makeIntent(context, LoginWebConfirmFragment.class);
				intent.putExtra("key", key);
				intent.putExtra("nonce", responseData.get("nonce"));
				context.startActivity(intent);
			}
		});
	}

	@Override
	public Intent makeSyncDataActivityIntent(Context context, String userId) {
		Intent intent = new Intent(context, SyncDataActivity.class);
		intent.putExtra("userId", userId);
		return intent;
	}

	@Override
	public Intent makeReplaceLoginActivityIntent(Context context) {
		return new Intent(context, LoginWithoutUPActivity.class);
	}

	@Override
	public void startSimulateExperienceActivity(Context context) {
		String mobile = null;
		// The mobile number is read only when logged in; if it is null or empty, the screen that
		// first asks for a mobile is shown, otherwise the number is passed on.
		if(this.isLogin()){
			mobile = this.getLoginInfo().getUserModel().getMobile();
		}
		Intent intent;
		if(TextUtils.isEmpty(mobile)) {
			intent = NormalFragmentActivity.makeIntent(context, SimulateExperienceByMobileFragment.class);
		}
		else {
			intent = NormalFragmentActivity.makeIntent(context, SimulateExperienceFragment.class);
			intent.putExtra("mobile", mobile);
		}
		context.startActivity(intent);
	}

	@Override
	public synchronized DUserModel syncContextUser(Credentials.LoginMode loginMode) throws Exception {
		// The login state, user id and enterprise code are read before the request, because the
		// checks below compare them with what the server returns.
		boolean isLoginingBeforeRequest = ModuleApiManager.getAuthApi().isLogin();
		String userIdBeforeRequest = SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginUserId();

		String beforeECode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
		SharedPrefManager.getInstance(CMBaseApplication.Instance).getEName();

		//获取当前上下文用户
		DUserModel userModel = LoginThread.getContextUser();
		if (loginMode == Credentials.LoginMode.auto && userModel.getUserId().equals(userIdBeforeRequest)
				&& !StringUtil.isEqualsNoCaseEmptyOrNull(beforeECode,
				userModel.getECode())) {
			if (isLoginingBeforeRequest) {
				EnterpriseUtil.changeEnterpriseAndLogout(userModel.getECode(),
						userModel.getEName());
				throw new Exception("enterprise changed!");
			} else {
				SharedPrefManager.getInstance(BaseApplication.Instance).setChangedEnterpriseFlag(userModel.getUserId(), true);
			}
		}
		// The admin flag and permissions come from CommonStatic.currUserJson, not from userModel.
		// They are then written to preferences and, if a LoginInfo exists, to it as well.
		boolean isAdmin = JsonUtil.getBoolean(CommonStatic.currUserJson, "isAdmin");
		String permission = JsonUtil.getString(CommonStatic.currUserJson, "permission");

		SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
		spm.setLoginUserId(userModel.getUserId());
		spm.setIsAdmin(isAdmin);
		spm.setPermissionInfo(permission);
		spm.saveECode(userModel.getECode());
		spm.saveEName(userModel.getEName());

		LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
		if(loginInfo != null){
			loginInfo.setAdmin(isAdmin);
			loginInfo.setPermissionInfoString(permission);
		}

		//获取当前登录企业信息
		try {
			// The enterprise details are fetched only for enterprise codes other than "sole.com".
			// Any failure is printed and swallowed, so the user model is still returned.
			if(!"sole.com".equals(userModel.getECode())) {
				ModuleApiManager.getContactApi().getSelfEnterpriseSync(userModel.getECode());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return userModel;
	}

	@Override
	public void showLoginAlertDialog(Method.Func1<Context, Dialog> alertDialogCreator) {
		// Only the creator is stored, in a static field of LoginActivity; no dialog is shown here.
		LoginActivity.alertBuilderCreator = alertDialogCreator;
	}

	@Override
	public void startRegisteUserActivity(Context context) {
		Intent intent = NormalFragmentActivity.makeIntent(context, RegisteUserFirstStepFragment.class);
		context.startActivity(intent);
	}

	@Override
	public boolean isLoginActivity(Activity activity) {
		return activity instanceof LoginActivity;
	}

	@Override
	public boolean isSyncDataActivity(Activity activity) {
		return activity instanceof SyncDataActivity;
	}

	/**
	 * A plain ArrayList, so the same listener can be added twice, and remove drops only one copy.
	 * getLoggedListenerList returns this same list, not a copy.
	 */
	protected List<Method.Action1<Activity>> loggedListenerList = new ArrayList<>();

	@Override
	public void addLoggedListener(Method.Action1<Activity> listener) {
		loggedListenerList.add(listener);
	}

	@Override
	public void removeLoggedListener(Method.Action1<Activity> listener) {
		loggedListenerList.remove(listener);
	}

	@Override
	public List<Method.Action1<Activity>> getLoggedListenerList() {
		return loggedListenerList;
	}

	/**
	 * 获取登录页面。
	 * @return
	 */
	@Override
	public Class<?> getLoginActivityClass() {
		// AuthModule overrides this to use the login class from its extra, when one exists.
		return LoginActivity.class;
	}

	/**
	 * 获取登录状态的cookie
	 * @return
	 */
	@Override
	public Observable<List<DLoginCookieModel>> getLoginCookiesRemote() {
		return SsoService.getLoginCookies();
	}

	/**
	 * 获取指定clientId的token
	 * @return
	 * @param clientId
	 */
	@Override
	public TokenModel authorizeClientAccessToken(String clientId) throws Throwable {
		TokenModel tokenModel = null;
		// The SsoService observable is turned into a single TokenModel through RxHelper, and its
		// errors come out as the thrown Throwable.
		tokenModel = RxHelper.getNextFirstResult(SsoService.authorizeClientToken(clientId));
		return tokenModel;
	}


	/**
	 * 获取租户的访问token
	 * @param grantType
	 * @param tenantId
	 * @param tenantClientId
	 * @return
	 * @throws Throwable
	 */
	@Override
	public TokenModel getTenantAccessToken(String grantType, String tenantId, String tenantClientId) throws Throwable {
		return RxHelper.getNextFirstResult(SsoService.getTenantAccessToken(grantType, tenantId, tenantClientId));
	}

	@Override
	public String getLoginToken() throws Throwable {
		return SsoService.getLoginToken();
	}

	@Override
	public TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable {
		return SsoService.getTokenWithPassword(username, password, loginMode);
	}

	@Override
	public TokenModel refreshToken() throws Throwable {
		return SsoService.refreshToken();
	}

	@Override
	public Class getUserPwdActivityCls() {
		// Unlike getLoginActivityClass, this always returns LoginActivity, whatever override is in
		// place.
		return LoginActivity.class;
	}

	@Override
	public TokenModel getTokenWithoutValidPassword() throws Throwable {
		return SsoService.getTokenWithoutValidPassword();
	}

	@Override
	public SsoUserInfo getSsoUserInfo() throws Exception {
		return RxHelper.getNextFirstResult(SsoService.getUserInfo());
	}
}
