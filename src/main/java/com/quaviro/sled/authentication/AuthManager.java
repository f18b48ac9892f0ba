/*
 * Keeps the process-wide login state in a static LoginInfo and moves the app between logged-out
 * and logged-in. When the class loads in the main process it runs tryAutoLogin, which restores a
 * saved session through loginSuccess(true) and setCurrentUser; explicit logins call
 * loginSuccess(userId, name, pwd) instead. setCurrentUser opens the per-user ActiveAndroid/DBFlow
 * database when the user changes, migrates messages from a legacy "<userId>-jm" file, builds a
 * fresh LoginInfo and hands slower setup to setCurrentUserDelay on a computation thread. logout
 * reverses this: it broadcasts ACTION_LOGOUT, clears the state and tokens, re-initialises the
 * global database and notifies modules, then runs logoutDelay.
 */
package com.quaviro.sled.authentication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bingo.link.appcontainer.AppContainerApi;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.DatabaseHelper;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.CMActiveAndroidListener;
import com.quaviro.sled.db.MyDatabaseHolder;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteOpenHelperCompat;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.HttpRetry;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.safety_warning.SafetyWarningController;
import com.quaviro.sled.service.RecordLocationService;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.thirdparty.ActionParamInvoker;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EnterpriseUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.SingleRemindDialog;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.touko.core.storage.FileStorage;
import me.touko.core.storage.Storage;
import me.touko.okhttp3.RetryRequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.extension.cache.CacheManager;

/*
    登录管理类
 */
public class AuthManager {

    /**
     * Built from CMBaseApplication.Instance when the class loads, and shared by the auto-login and
     * logout paths below.
     */
    protected static SharedPrefManager spm = SharedPrefManager.getInstance(CMBaseApplication.Instance);

    static {
        // Auto-login runs in the static initializer only in the main process; other processes
        // skip it.
        if(AppGlobal.packageName.equals(Util.getCurProcessName(BaseApplication.Instance)))
            tryAutoLogin(false);
    }

    /**
     * Throws outside the main process. There are three outcomes: the forced-relogin branch
     * disables auto-login, the saved-session branch restores the user, and otherwise nothing
     * happens. isNeedBackLoginActivity only reaches the logout for an invalid restored user; the
     * failure path always logs out without navigating.
     */
    public static void tryAutoLogin(boolean isNeedBackLoginActivity) {
        if(!AppGlobal.packageName.equals(Util.getCurProcessName(BaseApplication.Instance))){
            throw new RuntimeException("only in the main process");
        }
        // With the compile-time MUST_RELOGIN flag on and getCurVerCount() returning 0, the
        // auto-login flag is set to "0", so the saved session is not restored and the user has to
        // sign in again.
        if(ATCompileUtil.ATGlobal.MUST_RELOGIN && AppSharedPreferences.getCurVerCount() == 0){
            spm.setLoginAutoLogin("0");
        }
        else if ("1".equals(spm.getLoginAutoLogin())
                && !TextUtils.isEmpty(spm.getLoginUserId())
                && !spm.isEmptyAccessToken()) {
            try{
                // Rebuilds the user from the stored id, name and password and broadcasts
                // ACTION_LOGIN_SUCCESS before the validity check on the next line runs.
                loginSuccess(true);
                // 自动登陆时生存的无效用户，强制退出
                if(!ServerConfigManager.isInited() || getLoginInfo().getUserModel() == null || "sole.com".equals(getLoginInfo().getUserModel().getECode()))
                    logout(isNeedBackLoginActivity);

                spm.setLoginAutoLogin("1");
            }
            catch(Throwable e){
                e.printStackTrace();
                // The nested try keeps a failing logout from escaping; inside the static
                // initializer, an escaping exception would make the class fail to initialise.
                try{
                    logout(false);
                } catch(Throwable ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Null means logged out; isLogin tests only this field. setCurrentUser and setLoginInfo assign
     * it, and logout clears it.
     */
    protected static LoginInfo currentLoginInfo;

    public static boolean isLogin(){return currentLoginInfo != null;}

    public static LoginInfo getLoginInfo(){return currentLoginInfo;}

    /**
     * Replaces the in-memory state only, without the database, service setup or
     * LoginInfo.setIsLogin that setCurrentUser performs.
     */
    public static void setLoginInfo(LoginInfo info)
    {
        currentLoginInfo = info;
    }

    /**
     * Updates the stored password only; the password in currentLoginInfo stays as it was until the
     * next setCurrentUser.
     */
    public static void setPassword(String pwd){
        SharedPrefManager.getInstance(BaseApplication.Instance).setLoginPwd(pwd);
    }

    //登陆成功后调用，设置用户状态，开启一些服务
    public static void loginSuccess(String userId, String loginName, String loginPwd)
    {
        // Unlike loginSuccess(boolean), this path leaves the auto-login preference unchanged.
        setCurrentUser(userId, loginName, loginPwd);
        //广播登陆成功
        Intent intent = new Intent(CommonStatic.ACTION_LOGIN_SUCCESS);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
    }

    //自动登陆成功后调用，设置用户状态，开启一些服务
    public static void loginSuccess(boolean is_send)
    {
        // The flag is written whatever is_send is; with false, no user is installed and no
        // broadcast is sent.
        spm.setLoginAutoLogin("1");
        if(is_send){
            setCurrentUser(spm.getLoginUserId(), spm.getLoginName(), spm.getLoginPwd());
            //广播登陆成功
            Intent intent = new Intent(CommonStatic.ACTION_LOGIN_SUCCESS);
            LocalBroadcastManager.getInstance(BaseApplication.Instance).sendBroadcast(intent);
        }

    }

    protected static void setCurrentUser(final String user_id, String login_name, final String login_pwd){
        // The database swap runs only when nobody is logged in or the user id differs. Re-logging
        // in the same user skips straight to the shared steps from setCurrentUserDelay onward.
        if(!isLogin() || !getLoginInfo().getUserId().equals(user_id)){
            // A previous user's database is torn down the same way logout does it (ActiveAndroid,
            // DBFlow, then the global database) before the new user's database is opened.
            if(ActiveAndroid.isInitialized()){
                ActiveAndroid.dispose();
                FlowManager.destroy();
                AppInit.initGlobalDb(BaseApplication.Instance);
            }
            // The database file name is derived from user_id, so each user has a separate store.
            ActiveAndroid.initialize(BaseApplication.Instance, SQLiteDatabaseCompat.DEFAULT_TYPE,
                    SQLiteDatabaseCompat.getDbNameByType(user_id, SQLiteDatabaseCompat.DEFAULT_TYPE),1024,true, new CMActiveAndroidListener() {
                // Created lazily by checkInitDbFlow on the first of onCreate, onOpen or onUpgrade,
                // so DBFlow is initialised against the same database object that ActiveAndroid
                // opened.
                MyDatabaseHolder databaseHolder;
                @Override
                public void onCreate(SQLiteDatabaseCompat db) {
                    super.onCreate(db);
                    checkInitDbFlow(db);
                    databaseHolder.onCreate();
                }

                @Override
                public void onOpen(SQLiteDatabaseCompat db) {
                    super.onOpen(db);
                    checkInitDbFlow(db);
                    databaseHolder.onOpen();
                }

                @Override
                public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
                    checkInitDbFlow(db);
                    databaseHolder.onUpgrade(oldVersion, newVersion);
                    // Here DBFlow's holder migrates before the superclass upgrade, whereas
                    // onCreate and onOpen call the superclass first.
                    super.onUpgrade(db, oldVersion, newVersion);
                }

                protected void checkInitDbFlow(SQLiteDatabaseCompat db){
                    if(databaseHolder == null){
                        FlowManager.initContext(BaseApplication.Instance);
                        FlowLog.setMinimumLoggingLevel(FlowLog.Level.D);
                        databaseHolder = new MyDatabaseHolder(db);
                        FlowManager.init(databaseHolder);
                    }
                }
            });
            // Opening the database fires the listener callbacks above, which initialise
            // FlowManager before the migration below uses getModelAdapter.
            Cache.openDatabase();

            //尝试自动迁移user_id-jm表数据到当前登陆用户的库中
            File oldDbFile = BaseApplication.Instance.getDatabasePath(user_id + "-jm");
            if(oldDbFile.exists()){
                // The callbacks are empty, so the old file is opened as is at the current version,
                // without its schema being created or upgraded.
                SQLiteOpenHelperCompat helper = new SQLiteOpenHelperCompat(CMBaseApplication.Instance, oldDbFile.getAbsolutePath(),
                        DatabaseHelper.getDbVersion(CMBaseApplication.Instance)){
                    @Override
                    public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {}

                    @Override
                    public void onCreate(SQLiteDatabaseCompat db) {}

                    @Override
                    public void onOpen(SQLiteDatabaseCompat db) {}
                };
                try {
                SQLiteDatabaseCompat db = helper.getWritableDatabase();
                //取出所有会话用户或群
                String sqlString = "select * from new_message where msg_type!=-1 GROUP BY talk_with_id";
                Cursor cr = db.rawQuery(sqlString, null);
                // Rows are collected and the cursor is closed before the per-conversation queries
                // run, so only one cursor is open at a time.
                List<DMessageModel> groupbyData = new ArrayList<>();
                try {
                while (cr.moveToNext()) {
                    DMessageModel groupbyModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cr);
                    groupbyData.add(groupbyModel);
                }
                } finally {
                cr.close();
                }
                for (DMessageModel groupbyModel : groupbyData) {
                    // 当前用户或群聊天列表
                    sqlString = "select * from new_message where msg_type!=-1 and talk_with_id=? order by send_time desc limit 20";
                    cr = db.rawQuery(sqlString, new String[]{String.valueOf(groupbyModel.getTalkWithId())});
                    try {
                    while (cr.moveToNext()) {
                        DMessageModel msgModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cr);
                        // Saved through DBFlow, which writes into the current user's database
                        // rather than the legacy file.
                        msgModel.setVisible(true);
                        msgModel.save();
                    }
                    } finally {
                    cr.close();
                    }
                }
                } finally {
                helper.close();
                }
                // Reached only if every query succeeded. An exception propagates out of
                // setCurrentUser after the helper is closed, leaving the file in place for the
                // next attempt.
                oldDbFile.delete();

                // Resets the contact module's per-user flag that hasBaseData below also queries.
                ModuleApiManager.getContactApi().resetHasBaseDataFlag(user_id);
            }
        }

        // The steps from here on run on every call, even when the same user logs in again.
        setCurrentUserDelay(user_id);
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setLastLoginName(login_name);
        // 开启http请求的重试线程
        HttpRetry.startRetryThread(user_id);
        // Admin status and permissions come from preferences, so they must be stored before this
        // call for the new LoginInfo to reflect them.
        currentLoginInfo = new LoginInfo();
        currentLoginInfo.setUserId(user_id);
        currentLoginInfo.setLoginId(login_name);
        currentLoginInfo.setPassWord(login_pwd);
        currentLoginInfo.setAdmin( SharedPrefManager.getInstance(BaseApplication.Instance).isAdmin());
        currentLoginInfo.setPermissionInfoString( SharedPrefManager.getInstance(BaseApplication.Instance).getPermissionInfo());
        LoginInfo.setIsLogin(true);
        //尝试重加载磁盘数据
        EnterpriseUtil.reloadDiskUrl();
        // 恢复会话设置
        ChatConversationManager.getInstance().reset();
    }

    /**
     * The setup runs on the computation scheduler, and login does not wait for it. Both subscriber
     * callbacks are empty, so a failure is only printed. Because one try wraps every step, the
     * first step that throws skips all the later ones.
     */
    protected static void setCurrentUserDelay(final String user_id){
        //活跃在延迟线程中调用
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try{
                    // 请求重试拦截器，重试请求持久化存储
                    RetryRequestInterceptor.getInstance().init(BaseApplication.Instance, new RetryRequestInterceptor.RetryConfig() {
                        @Override
                        public long minRetryDuration() {
                            // Retried requests wait at least 5 * 1000, that is 5000, between
                            // attempts.
                            return 5 * 1000;
                        }

                        @Override
                        public long life() {
                            return -1;
                        }

                        @Override
                        public int maxRetryTimes() {
                            return -1;
                        }

                        @Override
                        public boolean isRetryRequest(Request request) {
                            // Only requests carrying the header okhttpAutoRetry: 1 are queued for
                            // retry; every other request passes through.
                            if("1".equals(request.header("okhttpAutoRetry")))
                                return true;
                            return false;
                        }

                        @Override
                        protected Storage storage(Context context) {
                            // The queue is stored per user as "retryInterceptor_<user_id>" under
                            // the files directory, so pending retries stay with the user who
                            // issued them.
                            return new FileStorage(new File(context.getFilesDir(), "retryInterceptor_" + user_id).getAbsolutePath(), 0);
                        }

                        @Override
                        protected OkHttpClient okHttpClient() {
                            return CMOkHttpClientFactory.getGlobalOkHttpClient();
                        }
                    });
                    //向第三方插件注册
                    ActionParamInvoker.regist(BaseApplication.Instance);
                    // 是否启动上传位置服务
                    RecordLocationService.checkRecordLocationService();
                    //okhttp3缓存设置
                    CacheManager.init(new File(DirectoryUtil.getOkhttpCacheDir()));
                    //login
                    ChatRtcPlugin.getChatRtcApi().onAppLogin();

                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()) // 在子线程执行
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * By default, logout returns to the login screen.
     */
    public static void logout(){
        logout(true);
    }

    public static void logout(boolean isNeedBackLoginActivity){
        // Prints the current call stack, so the log records what triggered the logout.
        new Throwable().printStackTrace();
        HttpRequestClient.logout();
        spm.setLoginAutoLogin("0");

        String curProcessName = Util.getCurProcessName(CMBaseApplication.Instance);
        //如果是主进程，且当前activity不是loginactivity,则返回
        if(isNeedBackLoginActivity && curProcessName.equals(AppGlobal.packageName))
        {
            // Navigation is skipped when the login activity is already in front; with no current
            // activity it still opens.
            if(CMBaseApplication.currentActivity == null || !ModuleApiManager.getAuthApi().getLoginActivityClass().isInstance(CMBaseApplication.currentActivity))
                ModuleApiManager.getAuthApi().goLoginActivity(CMBaseApplication.Instance);
        }
        // Listeners are notified before the in-memory state and the per-user database are torn
        // down below.
        Intent sintent = new Intent(CommonStatic.ACTION_LOGOUT);
        CMBaseApplication.Instance.sendLocalBroadcast(sintent);
        currentLoginInfo = null;
        LoginInfo.setIsLogin(false);

        SystemConfigModel.reset();

        // After this teardown, only the global database stays initialised.
        if(ActiveAndroid.isInitialized()){
            ActiveAndroid.dispose();
            FlowManager.destroy();
            AppInit.initGlobalDb(BaseApplication.Instance);
        }
        // 关闭http请求的重试线程
        HttpRetry.stopRetryThread();
        // 恢复会话设置
        ChatConversationManager.getInstance().reset();
        //清楚应用角标
        ShortcutBadger.applyCount(BaseApplication.Instance, 0, null);
        //发送退出通知外部模块
        for(IModule module : ModuleApiManager.getModules()){
            module.logout();
        }

        //清理登陆信息
        SharedPrefManager.getInstance(BaseApplication.Instance).saveAccessToken(null, 0);
        SharedPrefManager.getInstance(BaseApplication.Instance).saveCipherToken(null);
        //解除第三方插件注册
        ActionParamInvoker.unregist(BaseApplication.Instance);
        //logout-延迟线程
        logoutDelay();
        //退出容器登陆状态
        AppContainerApi.logout();
        //safety warning logout
        SafetyWarningController.reset();
        //reset RegionEnterprisesModel Cache
        RegionEnterprisesModel.resetCache();
    }

    /**
     * Mirrors setCurrentUserDelay on the computation scheduler; the location-service check runs
     * again now that the login state has been cleared.
     */
    protected static void logoutDelay(){
        //活跃在延迟线程中调用
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                try {
                    // 是否启动上传位置服务
                    RecordLocationService.checkRecordLocationService();
                    //logout
                    ChatRtcPlugin.getChatRtcApi().onAppLogout();

                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()) // 在子线程执行
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    //是否有基本数据
    public static boolean hasBaseData(String userId){
        return ModuleApiManager.getContactApi().hasBaseData(userId);
    }

    /**
     * Runs on the UI handler. If the auth API reports no login, nothing is shown; otherwise it
     * shows the dialog through showLoginAlertDialog and then logs out through the auth API.
     */
    public static void logoutAndshowErrorDialog(final String errorMsg){
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The factory builds the dialog on demand from whichever Context
                // showLoginAlertDialog supplies. A 5 * 1000 ms long press on the message text
                // dismisses it.
                Method.Func1<Context, Dialog> dialogCreator = new Method.Func1<Context, Dialog>() {
                    @Override
                    public Dialog invoke(Context context) {
                        SingleRemindDialog singleRemindDialog = new SingleRemindDialog.Builder(context)
                                .setTitle(UITools.getLocaleTextResource(com.quaviro.sled.common.R.string.reminder))
                                .isMsgCenter(true)
                                .setMessage(errorMsg)
                                .create();
                        final Dialog dialog = singleRemindDialog.getDialog();
                        View text_view = dialog.findViewById(com.quaviro.sled.common.R.id.text_view);
                        ViewUtil.setLongClick(text_view, 5 * 1000L, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                dialog.dismiss();
                                return true;
                            }
                        });
                        return dialog;
                    }
                };

                IAuthApi authApi = ModuleApiManager.getAuthApi();
                // 如果没登录就不用走下面的流程了
                if(!authApi.isLogin())
                {
                    return;
                }
                authApi.showLoginAlertDialog(dialogCreator);
                authApi.logout();
            }
        });
    }

    /**
     * Deletes one id's account row, conversation and messages. sqlEscapeString wraps the id as a
     * quoted SQL literal, so O'Neil becomes 'O''Neil', and a null id becomes the text 'null'.
     */
    static void clearAccount(SQLiteDatabaseCompat db, String accountId){
        String quotedAccountId = DatabaseUtils.sqlEscapeString(String.valueOf(accountId));
        db.execSQL(String.format("delete from NewAccount where accountId=%s", quotedAccountId));
        db.execSQL(String.format("delete from ChatConversation where talkWithId=%s", quotedAccountId));
        db.execSQL(String.format("delete from new_message where talk_with_id=%s", quotedAccountId));
    }
}
