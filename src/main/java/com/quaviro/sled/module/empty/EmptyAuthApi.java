/*
 * Satisfies the IAuthApi contract without performing any sign-in or token work: each method either
 * returns a fixed value (false, null, or a literal module name) or has no effect beyond possibly
 * calling doNothing inherited from EmptyApi. The class declares no fields, so there is no shared
 * state and no required call order, and repeated calls in any sequence give the same results.
 * Callers must expect null for tokens, intents, classes, models and lists.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.List;

public class EmptyAuthApi extends EmptyApi implements IAuthApi
{
    /**
     * Returns a constant literal rather than a localized resource, so unlike the contact module's
     * name this one stays the same under every locale.
     */
    @Override
    public String getModuleName() {
        return "Authentication";
    }

    /**
     * Always false, so code that branches on login state takes the logged-out path on every call.
     */
    @Override
    public boolean isLogin() {
        doNothing();
        return false;
    }

    @Override
    public void goLoginActivity(Context context) {
        doNothing();
    }

    @Override
    public void goGuideActivity(Context context) {
        doNothing();
    }

    /**
     * Returns null, not an empty LoginInfo, so callers reading fields from the result must
     * null-check it first.
     */
    @Override
    public LoginInfo getLoginInfo() {
        doNothing();
        return null;
    }

    @Override
    public void logout() {
        doNothing();
    }

    @Override
    public void cancellation(Context context) {
        doNothing();
    }

    /**
     * Unlike the single-argument overload, this body is empty and does not call doNothing; the
     * flag has no effect.
     */
    @Override
    public void cancellation(Context context, boolean isNeedBackLoginActivity) {
    }

    @Override
    public void setLoginInfo(LoginInfo logInfo) {
        doNothing();
    }

    @Override
    public void setPassword(String pwd) {
        doNothing();
    }

    @Override
    public void tryAutoLogin(boolean isNeedBackLoginActivity) {
        doNothing();
    }

    @Override
    public void forgetPwd(Context context) {
        doNothing();
    }

    @Override
    public void loginByQcode(Context context, String key) {
        doNothing();
    }

    @Override
    public Intent makeSyncDataActivityIntent(Context context, String userId) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeReplaceLoginActivityIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void startSimulateExperienceActivity(Context context) {
        doNothing();
    }

    /**
     * Its body contains no throw of its own; it calls doNothing and returns null, so no user model
     * comes back for any login mode.
     */
    @Override
    public DUserModel syncContextUser(Credentials.LoginMode loginMode) throws Exception {
        doNothing();
        return null;
    }
    
    @Override
    public void showLoginAlertDialog(Method.Func1<Context, Dialog> alertDialogCreator) {
      doNothing();
    }

    @Override
    public void startRegisteUserActivity(Context context) {
        doNothing();
    }
    
    @Override
    public boolean isLoginActivity(Activity activity) {
        return false;
    }

    @Override
    public boolean isSyncDataActivity(Activity activity) {
        return false;
    }


    @Override
    public void addLoggedListener(Method.Action1<Activity> listener) {
        doNothing();
    }

    @Override
    public void removeLoggedListener(Method.Action1<Activity> listener) {
        doNothing();
    }

    /**
     * Returns null rather than an empty list, so iterating the result throws NullPointerException;
     * addLoggedListener in this class stores no listener to list.
     */
    @Override
    public List<Method.Action1<Activity>> getLoggedListenerList() {
        doNothing();
        return null;
    }

    @Override
    public Class<?> getLoginActivityClass() {
        doNothing();
        return null;
    }

    /**
     * Returns a null Observable rather than an empty one, so subscribing to or chaining on the
     * result throws NullPointerException.
     */
    @Override
    public Observable<List<DLoginCookieModel>> getLoginCookiesRemote() {
        return null;
    }

    @Override
	public TokenModel authorizeClientAccessToken(String clientId) throws Throwable {
    	doNothing();
		return null;
	}
    
	@Override
	public  TokenModel getTenantAccessToken(String grantType,String tenantId,String tenantClientId) throws Throwable {
		return null;
	}
    
    @Override
    public String getLoginToken() throws Throwable {
    	doNothing();
    	return null;
    }

	@Override
	public TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable {
		doNothing();
		return null;
	}
	
	@Override
    public TokenModel refreshToken() throws Throwable {
    	doNothing();
        return null;
    }


	@Override
	public Class getUserPwdActivityCls() {
		return null;
	}

	@Override
	public TokenModel getTokenWithoutValidPassword() {
		return null;
	}

	@Override
	public SsoUserInfo getSsoUserInfo() {
		return null;
	}

}
