package com.quaviro.sled.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;

import java.util.List;

public interface IAuthApi {


    void showLoginAlertDialog(Method.Func1<Context, Dialog> showLoginAlertDialogListener);

    /**
     * 设置本地保存的用户名和密码字符串
     * @param userAndPwdStr xxx,xxx的格式
     */
    void setPassword(String userAndPwdStr);

    /**
     * 通过用户名，密码和模式获取远程的token
     * @param username
     * @param password
     * @return
     * @throws Throwable
     */
    TokenModel getTokenWithPassword(String username, String password, Credentials.LoginMode loginMode) throws Throwable;

    /**
     * 在已有有效用户密码的情况授权
     * @return
     * @throws Throwable
     */
    TokenModel getTokenWithoutValidPassword() throws Throwable;

    /**
     * 刷新token
     * @return
     * @throws Throwable
     */
    TokenModel refreshToken() throws Throwable;

    /**
     * 获取租户
     * @param tenantCode
     * @param appId
     * @param scope
     * @return
     * @throws Throwable
     */
    TokenModel getTenantAccessToken(String tenantCode, String appId, String scope) throws Throwable;

    /**
     * Authorize client access token
     * @param authToken
     * @return
     */
    TokenModel authorizeClientAccessToken(String authToken) throws Throwable;
    
    /**
     * 从本地缓存中获取登录信息
     * @return
     */
    LoginInfo getLoginInfo();
    
    /**
     * 设置登录信息到本地缓存中
     * @param info 要设置的登录信息
     */
    void setLoginInfo(LoginInfo info);
    
    /**
     * 判断是否已经登录
     * @return
     */
    boolean isLogin();

    /**
     * Method of logout
     */
    void logout();

    /**
     * 返回登录的token
     * @return
     * @throws Throwable
     *
     */
    String getLoginToken() throws Throwable;
    
    /**
     * 同步当前上下文用户
     * @param mode 登录模式
     * @throws Exception 
     * @return DUserModel
     */
    DUserModel syncContextUser(Credentials.LoginMode mode) throws Exception;
    
    /**
     * cookies扫码登录
     * @param context
     * @param loginUrl
     */
    void loginByQcode(Context context, String loginUrl);

    /**
     * 获取所有的登录过的COOKIes
     * @return
     */
    Observable<List<DLoginCookieModel>> getLoginCookiesRemote();
    
    /**
     * Method of cancellation
     * not logout.
     * @param context
     */
    void cancellation(Context context);

    /**
     * Method of cancellation with forbidden auto login
     * @param context
     */
    void cancellation(Context context, boolean isForbiddenAutoLogin);
    
    void forgetPwd(Context context);
    
    void tryAutoLogin(boolean showUserName);
    
    /**
     * Start login activity
     * @param context
     */
    void goLoginActivity(Context context);

    Class getUserPwdActivityCls();

    /**
     * 获取登录页面Activity类
     * @return
     */
    Class<?> getLoginActivityClass();

    /**
     * 进入引导页面
     * @param context
     */
    void goGuideActivity(Context context);

    void startRegisteUserActivity(Context context);
    /**
     * 添加监听
     * @param listener
     */
    void addLoggedListener(Method.Action1<Activity> listener);
    
    /**
     * 删除监听
     * @param listener
     */
    void removeLoggedListener(Method.Action1<Activity> listener);
    
    /**
     * 获取监听列表
     * @return
     */
    List<Method.Action1<Activity>> getLoggedListenerList();

    boolean isLoginActivity(Activity activity);

    boolean isSyncDataActivity(Activity activity);
    /**
     * Method of to create a intent to goto sync data activity
     * @param context
     * @param targetUrl
     * @return
     */
    Intent makeSyncDataActivityIntent(Context context, String targetUrl);
    Intent makeReplaceLoginActivityIntent(Context context);

    /**
     * 获取单点登录用户信息
     * @return
     */
    SsoUserInfo getSsoUserInfo()throws Exception;

    class SsoUserInfo {
        protected String uid;
        protected String eCode;
        protected String name;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String geteCode() {
            return eCode;
        }

        public void seteCode(String eCode) {
            this.eCode = eCode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    void startSimulateExperienceActivity(Context context);
}
