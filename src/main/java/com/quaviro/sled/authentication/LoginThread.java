/*
 * Runs one login attempt on a worker thread. It clears the previous HTTP and chat session, loads
 * server config if needed, signs in through SSO, stores the user locally and binds the device. It
 * then syncs the user, enterprise and config data before calling onSuccess. A shared counter,
 * curLoginNumId, marks the newest attempt: each instance keeps the number it was given when built,
 * and checkLoginNum aborts once a newer attempt or cancel() has raised the counter. An optional
 * TimeOut watchdog polls once a second on the main thread and reports expiry through onError. The
 * outcome reaches subclasses through the empty onSuccess, onError and onCancel hooks.
 */
package com.quaviro.sled.authentication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Credentials;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CancelException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GLoginRecordModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginThread extends Thread
{
    /**
     * Raised by each constructor and by cancel(). It is volatile so the worker and the timer see
     * the latest value. An attempt counts as current only while its loginNum equals this value.
     */
    protected static volatile int curLoginNumId;
    /**
     * Set to true when the sync after login fails but contingency mode is enabled, so login still
     * completes with the user model already built.
     */
    public static boolean isContingencyMode;
    protected int loginNum;
    protected Context context;
    protected String loginId;
    protected String passWord;
    protected boolean saveLoginInfo;
    protected Credentials.LoginMode loginMode;
    protected TimeOut timeOut;
    protected boolean checkTimeOut;
    public LoginThread(Context context, String loginId, String passWord,
                       boolean saveLoginInfo, Credentials.LoginMode loginMode)
    {
        // The increment and the read share the class lock with the static synchronized cancel(),
        // so attempts built at the same time get distinct numbers. For example, with the counter
        // at 4 a new thread gets 5, and a later cancel() makes it 6, so that thread's next check
        // fails.
        synchronized (LoginThread.class) {
            curLoginNumId++;
            this.loginNum = curLoginNumId;
        }
        this.context = context;
        this.loginId = loginId;
        this.passWord = passWord;
        this.saveLoginInfo = saveLoginInfo;
        this.loginMode = loginMode;
        this.timeOut = null;
        this.checkTimeOut = false;
    }

    /**
     * Invalidates every running attempt without touching it. Each one notices at its next
     * checkLoginNum or in its catch block, which then calls onCancel.
     */
    public static synchronized void cancel() {
        curLoginNumId++;
    }

    public void dispose() {
        if(timeOut != null)
            timeOut.dispose();
    }

    public boolean isCheckTimeOut() {
        return checkTimeOut;
    }

    /**
     * Must be set before the thread runs, because startCheck reads this flag only once, at the
     * start of run().
     */
    public void setCheckTimeOut(boolean checkTimeOut) {
        this.checkTimeOut = checkTimeOut;
    }

    /**
     * On API 17 and above this returns without starting if the activity is null, finishing or
     * destroyed. Otherwise it requests READ_PHONE_STATE and starts the thread only from the
     * permission success callback.
     */
    public void start(FragmentActivity context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (context == null || context.isFinishing() || context.isDestroyed()))
            return;
        new PermissionDetector(context).setSuccessCallback(new Method.Action() {
            @Override
            public void invoke() {
                LoginThread.this.start();
            }
        }).requestEach("android.permission.READ_PHONE_STATE");
    }

    @Override
    public void run()
    {
        super.run();
        // Starts as true and becomes false only when the caught throwable has no CancelException
        // in its cause chain.
        boolean isCancelException = true;
        try {
            // TimeOut is created before any network work, so the dispose calls later in run() have
            // an object to act on.
            timeOut = new TimeOut();
            timeOut.startCheck();
            // Clears the previous session's refusal message, HTTP login and chat state before
            // authenticating again.
            HttpRequestClient.serverRefuseErrorMessage = null;
            HttpRequestClient.logout();
            ChatConversationManager.getInstance().reset();
            if (!ServerConfigManager.isInited()) {
                // The remote config load is timed against the 15-second default window. reset()
                // then disarms the watchdog until the SSO step arms it again.
                timeOut.setStartTime(System.currentTimeMillis());
                ServerConfigManager.loadRemote();
                timeOut.reset();
            }
            else
                ServerConfigManager.trySetAutoCompile();

            if (saveLoginInfo) {
                SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
                spm.setRememberName(loginId);
            }
            // Clears the cookie store so SSO login starts without cookies from an earlier session.
            HttpRequest.setCookieStore(null);
            // Gives the SSO login a window of 30 seconds (30 * 1000 ms).
            timeOut.setData(System.currentTimeMillis(), 30 * 1000);
            // A false result is turned into an exception, so it reaches onError, or onCancel if
            // the attempt has been superseded.
            if (!ssoLogin()) {
                throw new Exception("login fail!");
            }
            timeOut.reset();
            // Checks before and after the user-info call, so a cancel that happens during the call
            // stops the attempt.
            checkLoginNum();
            IAuthApi.SsoUserInfo ssoUserInfo = ModuleApiManager.getAuthApi().getSsoUserInfo();
            checkLoginNum();
            DUserModel userModel = new DUserModel();
            userModel.setUserId(ssoUserInfo.getUid());
            userModel.setName(ssoUserInfo.getName());
            userModel.setECode(ssoUserInfo.geteCode());

            AuthManager.loginSuccess(userModel.getUserId(), loginId, passWord);
            // Saves the SSO-built user only when no stored row has that id, so an existing record
            // is kept.
            if (!DUserModel.isExists(userModel.getUserId()))
                userModel.save();
            saveLoginData(userModel);
            // Stops the watchdog, so none of the later sync steps are timed.
            timeOut.dispose();

            isContingencyMode = false;
            // Out-parameter filled by device binding. It is stored per user below only when it is
            // non-empty.
            OObject<String> bindFlag = new OObject<>();
            // 绑定设备
            bindDeviceStatus(bindFlag);
            // Any failure in this block is rethrown unless contingency mode is enabled and this
            // attempt is still current. A cancel from checkLoginNum is rethrown because the
            // numbers differ. Otherwise login goes on with whichever userModel was last assigned.
            try {
                checkLoginNum();
                userModel = ModuleApiManager.getAuthApi().syncContextUser(loginMode);
                if(!TextUtils.isEmpty(bindFlag.get())) {
                    SharedPrefManager.getInstance(context).setLoginFlag(userModel.getUserId(), bindFlag.get());
                }
                checkLoginNum();
                if (SharedPrefManager.getInstance(context).getChangedEnterpriseFlag(userModel.getUserId())) {
                    EnterpriseUtil.changeEnterprise(userModel.getECode(), userModel.getEName());
                }

                checkLoginNum();
                if(!DUserModel.isExists(userModel.getUserId()))
                    userModel.save();

                ServerConfigManager.trySetAutoCompile();
                // Loads the enterprise-specific XML config. trySetAutoCompile runs before and
                // after the load.
                ATCompileUtil.init(XmlConfig.loadDocument(userModel.getECode()));
                ServerConfigManager.trySetAutoCompile();

                // Reloads the disk URL first, because the disk config update reads from that
                // address.
                EnterpriseUtil.reloadDiskUrl();
                // The drive's permissions and category names, from the disk address just set.
                ModuleApiManager.getDisk2Api().updateConfig();
                // The enterprise and system-config sync is skipped for the ECode "sole.com".
                // Failures here are only printed, and syncRegionEnterprise still runs.
                try {
                    if (!"sole.com".equals(userModel.getECode())) {
                        ModuleApiManager.getContactApi().getSelfEnterpriseSync(userModel.getECode());
                        checkLoginNum();
                        ModuleApiManager.getSettingApi().syncSystemConfigData();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                ModuleApiManager.getContactApi().syncRegionEnterprise();
            }
            catch (Throwable e) {
                e.printStackTrace();
                if(!ATCompileUtil.ATGlobal.IS_CONTINGENCY_MODE_ENABLE || loginNum != curLoginNumId)
                    throw e;

                isContingencyMode = true;
            }

            // Runs on this worker thread, not the main thread.
            onSuccess(loginNum, userModel);

            // A login record with the current time is written only for manual logins.
            if (loginMode == Credentials.LoginMode.manual) {
                GLoginRecordModel loginRecordModel = new GLoginRecordModel();
                loginRecordModel.setUserId(userModel.getUserId());
                loginRecordModel.setLoginId(loginId);
                loginRecordModel.setUserName(userModel.getName());
                loginRecordModel.setPostDescription(userModel.getPostDescription());
                loginRecordModel.setLoginTime(new Date());
                loginRecordModel.save();
            }
        }
        catch (Throwable t) {
            // Reports onError only if this attempt is still current and the failure was not caused
            // by a CancelException. For example, the "login cancel!" exception from checkLoginNum
            // after cancel() is a plain Exception, but the numbers no longer match, so it goes to
            // onCancel.
            timeOut.dispose();
            t.printStackTrace();
            if(ExceptionUtil.getCause(t, CancelException.class) == null)
                isCancelException = false;
            if (loginNum == curLoginNumId && !isCancelException) {

                String message = getErrorMsg(t);
                onError(t, message);
            }
            else {
                onCancel(t);
            }
        }
    }

    /**
     * Subclasses may override this. The default uses the DEFAULT auth type and passes false as the
     * last argument.
     */
    protected boolean ssoLogin() throws Exception {
        return HttpRequestClient.login(loginId, passWord, loginMode, ATCompileUtil.AuthType.DEFAULT, false);
    }

    /**
     * Stores the login name, user id, password and enterprise code and name in shared preferences,
     * then signals login success to AuthManager.
     */
    private void saveLoginData(DUserModel userModel) {
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        spm.setLoginName(loginId);
        spm.setLoginUserId(userModel.getUserId());
        spm.setLoginPwd(passWord);
        spm.saveECode(userModel.getECode());
        spm.saveEName(userModel.getEName());

        AuthManager.loginSuccess(false);
    }

    /**
     * Compares this attempt's number with the shared counter. A mismatch means a newer attempt or
     * cancel() has superseded this one.
     */
    protected void checkLoginNum() throws Exception{
        if (loginNum != curLoginNumId) {
            throw new Exception("login cancel!");
        }
    }

    /**
     * Starts from the generic sync-failure text. An UnknownHostException gets the network-problem
     * text, and auth, custom and IO exceptions use their own message. Only the top-level type is
     * checked, not the cause chain.
     */
    protected String getErrorMsg(Throwable t) {
        String message = context.getText(R.string.login_sync_fail).toString();
        if(t instanceof UnknownHostException)
            message = UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry);
        else if(t instanceof AuthenticationException || t instanceof HttpRequestClient.AuthException
                || t instanceof CustomException || t instanceof IOException)
            message = t.getMessage();
        return message;
    }

    /**
     * Empty hooks for subclasses. onError may also be called from the timeout timer on the main
     * thread.
     */
    protected void onSuccess(int loginNum, DUserModel currUserInfo) {}

    protected void onError(Throwable t, String message) {}

    protected void onCancel(Throwable t){}

    /**
     * 绑定设备
     * @throws CustomException
     */
    protected static void bindDeviceStatus(OObject<String> bindFlags) throws CustomException {
        if(!ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY)
            return;
        //设备绑定与安全
        int bindStatus = HttpRequestClient.getDeviceStatus();
        if (bindStatus == 0) {
            if(!bindDevice(bindFlags))
                throw new CustomException(UITools.getLocaleTextResource(R.string.bind_device_fail));
        }
        else  {
            switch (bindStatus) {
                case 1:
                    break;
                case 2:
                    if(!bindDevice(bindFlags))
                        throw new CustomException(UITools.getLocaleTextResource(R.string.bind_device_fail));
                    break;
                case 3:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.forbid_login_msg));
                case 4:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.device_lose));
                case 5:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.beyond_device_num));
                case 6:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.user_does_not_exist)+"。");
                case 7:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.serve_exception));
                default:
                    throw new CustomException(UITools.getLocaleTextResource(R.string.get_device_data_fail));
            }
        }
    }

    /**
     * Maps the first entry of "results" to a DUserModel. The server's lastUpdatedDate is moved
     * into lastUpdatedDateOnServer and the local field is cleared. A blank user id is rejected.
     * orgType defaults to 1: type 1 is refused when IS_GZMTR_EXTERNAL is set, and type 2 is
     * refused when it is not. CustomExceptions pass through, and any other failure becomes the
     * personal-info failure message. currUserJson is set before the orgType checks.
     */
    public static DUserModel getContextUser() throws Exception {
        DUserModel userModel = null;
        try {
            JSONArray results = HttpRequestClient.getContextUser().getJSONArray("results");
            JSONObject resultJson = results.getJSONObject(0);
            userModel = GsonFactory.getGson().fromJson(resultJson.toString(), DUserModel.class);
            userModel.setLastUpdatedDateOnServer(userModel.getLastUpdatedDate());
            userModel.setLastUpdatedDate(null);

            if(StringUtil.isNullOrWhiteSpace(userModel.getUserId())){
                LogPrint.error(UITools.getLocaleTextResource(R.string.get_userid_null));
                throw new CustomException(UITools.getLocaleTextResource(R.string.handle_fail));
            }
            CommonStatic.currUserJson = resultJson;
            int orgType = JsonUtil.getInteger(resultJson, "orgType", 1);
            if(orgType == 1 && ATCompileUtil.IS_GZMTR_EXTERNAL)
                throw new CustomException(StringUtil.format(UITools.getLocaleTextResource(R.string.internal_user_not_use), CMBaseApplication.Instance.getText(R.string._app_name)));
            if(orgType == 2 && !ATCompileUtil.IS_GZMTR_EXTERNAL)
                throw new CustomException(StringUtil.format(UITools.getLocaleTextResource(R.string.external_user_not_use), CMBaseApplication.Instance.getText(R.string._app_name)));
        }
        catch (Exception e) {
            e.printStackTrace();
            if(e instanceof CustomException)
                throw e;
            throw new CustomException(UITools.getLocaleTextResource(R.string.get_personal_msg_fail));
        }
        return userModel;
    }

    /**
     * On failure this shows a long toast with the generic sync-failure text and returns false, and
     * the caller then throws the bind-failure message.
     */
    private static boolean bindDevice(OObject<String> bindFlag) {
        if(!HttpRequestClient.bindDeviceWithStatus(bindFlag)) {
            CMBaseApplication.Instance.postTopToast(CMBaseApplication.Instance.getText(R.string.login_sync_fail).toString(), Toast.LENGTH_LONG);
            return false;// 绑定失败
        }
        else {
            return true;
        }
    }
    /**
     * Holds the current window as startTime and timeOut. A zero in either field disables expiry,
     * so reset() disarms the window without stopping the timer.
     */
    private class TimeOut {
        public static final long DEFAULT_TIMEOUT = 15 * 1000;
        long startTime, timeOut = DEFAULT_TIMEOUT;
        private DisposableObserver subscription;

        public void setData(long startTime, long timeOut) {
            this.startTime = startTime;
            this.timeOut = timeOut;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
            this.timeOut = DEFAULT_TIMEOUT;
        }

        public boolean isTimeOut(long currTime) {
            // Example: with startTime 1000 and timeOut 30000, a check at 31001 gives 30001 >
            // 30000, which is true. At exactly 31000 it is still false.
            return startTime != 0 && timeOut != 0 && (currTime - startTime) > timeOut;
        }

        public void dispose() {
            reset();
            if(subscription != null && !subscription.isDisposed())
                subscription.dispose();
        }

        public void reset() {
            startTime = timeOut = 0;
        }

        /**
         * Returns without subscribing when checkTimeOut is false. The subscription then stays
         * null, and dispose() only resets the window.
         */
        public void startCheck() {
            if(!checkTimeOut)
                return;
            subscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Long>() {
                @Override public void onComplete() {
                }

                @Override public void onError(Throwable e) {
                }

                @Override public void onNext(Long aLong) {
                    LogPrint.debug("LoginThread", "call");
                    // On expiry the timer stops, and the attempt is cancelled if it is still
                    // current. onError is then called on the main thread. The worker's next failed
                    // checkLoginNum sees mismatched numbers and goes to onCancel.
                    if(isTimeOut(System.currentTimeMillis())) {
                        TimeOut.this.dispose();
                        if(loginNum == curLoginNumId)
                            LoginThread.cancel();
                        String message = UITools.getLocaleTextResource(R.string.login_timeout_please_try_again_later);
                        LoginThread.this.onError(new CustomException(message), message);
                    }
                }
            });
        }
    }
}
