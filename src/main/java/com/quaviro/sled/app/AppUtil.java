/*
 * Static helpers for app packages handled through AppContainerApi: remote lookup, install,
 * existence check, uninstall and launch. Launch runs as a chain of steps. startApp fills in the
 * app model from the local database, or fetches it remotely on an io thread.
 * startAppBeforeValidator runs an optional service-loaded validator. startAppOnReady merges launch
 * parameters and passes them through a lock-screen check. startAppWithSafeClint then asks the safe
 * client to approve the security level before AppContainerApi.startApp opens the app. Failures
 * caught in startApp, startAppBeforeValidator and startAppOnReady are printed and shown as a toast
 * instead of being rethrown. initLinkNativeParams separately fills an Intent with the signed-in
 * user's identity, tokens and server addresses.
 */
package com.quaviro.sled.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.link.appcontainer.AppContainerApi;
import bingo.touch.link.BingoTouchHelper;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.SafeClient.SimpleSafeClientCheckListener;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.appmarket.R;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.AppMarketService;
import com.quaviro.sled.lockscreen.LockValidator;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.utils.ServiceLoaderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.extension.RxHelper;

public class AppUtil {
    /**
     * 获取 远程的指定 应用程序包模型
     */
    public static AppModel getRemoteAppModel(String eCode, String appCode) throws Throwable {
        // An empty or null eCode falls back to the eCode saved for the current login.
        return AppContainerApi.getApp(appCode,
                TextUtils.isEmpty(eCode) ?
                        SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode() :
                        eCode);
    }

    public static List<AppModel> getRemoteApps(List<String> eCodes, List<String> appCodes) throws Throwable {
        // Returns the data list of the first result taken from the app-market service call; errors
        // reach the caller as Throwable.
        return RxHelper.getNextFirstResult(AppMarketService.getApps(eCodes, appCodes)).getData();
    }

    public static void install(Context context, AppModel appModel, DownloadListener listener) {
        // Records the download as an analytics event before the container performs the install.
        EventLogHelper.onEvent(Event.ModuleCategory.AppPackage, "程序包操作", "下载程序包",
                null, appModel.getAppId(), appModel.getName());
        AppContainerApi.install(context, appModel, listener);
    }

    public static void downloadApp(final CMBaseActivity activity,
                                   final AppModel appModel) {
        install(activity, appModel, null);
    }

    public static boolean isExistsApp(Context context, AppModel appModel) {
        // A null entry point is passed through to the container check.
        return isExistsApp(context, appModel, null);
    }

    public static boolean isExistsApp(Context context, AppModel appModel, String enterPoint) {
        return AppContainerApi.isExistsApp(context, appModel, enterPoint);
    }

    public static void startApp(Context context, AppModel appModel) {
        // Wraps the model in a fresh params context so it takes the same launch path as callers
        // that supply a context.
        IAppApi.StartAppParamsContext runAppParamsContext = new IAppApi.StartAppParamsContext();
        runAppParamsContext.setAppModel(appModel);
        startApp(context, runAppParamsContext);
    }

    public static void startApp(Context context, final IAppApi.StartAppParamsContext runAppParamsContext) {
        // With no model, the locally stored app matching the code and eCode is tried first.
        if (runAppParamsContext.getAppModel() == null) {
            AppModel dbModel = AppContainerApi.getDbApp(runAppParamsContext.getAppCode(), runAppParamsContext.geteCode());
            if (dbModel != null) {
                runAppParamsContext.setAppModel(dbModel);
            }
        }
        AppModel appModel = runAppParamsContext.getAppModel();
        // Still no model: it is fetched remotely on an io thread and the chain continues on the
        // main thread. A null fetch result is turned into an error, so it ends in the open-failure
        // toast.
        if (appModel == null) {
            Observable.create(new ObservableOnSubscribe<AppModel>() {
                @Override
                public void subscribe(ObservableEmitter<AppModel> e) throws Exception {
                    try {
                        // Uses the codes already in the context; the fetched model is stored back
                        // into the context before the next step.
                        AppModel appModel = AppContainerApi.getApp(runAppParamsContext.getAppCode(), runAppParamsContext.geteCode());
                        if (appModel == null) {
                            throw new Exception("appModel is null");
                        }
                        e.onNext(appModel);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        e.onError(throwable);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppModel>() {
                        @Override
                        public void accept(AppModel appModel) throws Exception {
                            runAppParamsContext.setAppModel(appModel);
                            startAppBeforeValidator(context, runAppParamsContext);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            CMBaseApplication.Instance.postToast(CustomException.formatMessage(throwable,
                                    UITools.getLocaleTextResource(R.string.open_app_fail)), Toast.LENGTH_LONG);
                        }
                    });
        } else {
            startAppBeforeValidator(context, runAppParamsContext);
        }
    }

    /**
     * The validator is optional. Loading failures are swallowed, and a null result launches
     * directly on the calling thread.
     */
    protected static void startAppBeforeValidator(final Context context, final IAppApi.StartAppParamsContext runAppParamsContext) {
        IBeforeStartAppValidator validator = null;
        try {
            validator = ServiceLoaderHelper.load(IBeforeStartAppValidator.class);
        } catch (Throwable e) {
        }
        if (validator == null) {
            startAppOnReady(context, runAppParamsContext);
        } else {
            final IBeforeStartAppValidator finalValidator = validator;
            // With a validator, the check and the launch both run on an io thread. The check
            // refuses by throwing, which skips the launch and shows the failure toast; the
            // subscriber ignores both outcomes.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    try {
                        finalValidator.check(context, runAppParamsContext);
                        startAppOnReady(context, runAppParamsContext);
                        e.onComplete();
                    } catch (Throwable throwable) {
                        e.onError(throwable);
                        throwable.printStackTrace();
                        CMBaseApplication.Instance.postToast(CustomException.formatMessage(throwable,
                                UITools.getLocaleTextResource(R.string.open_app_fail)), Toast.LENGTH_LONG);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(Functions.<Boolean>emptyConsumer(), Functions.<Throwable>emptyConsumer());
        }
    }

    /**
     * Runs on the calling thread, which is an io thread when a validator ran.
     */
    public static void startAppOnReady(final Context context, final IAppApi.StartAppParamsContext runAppParamsContext) {
        try {
            AppModel appModel = runAppParamsContext.getAppModel();
            // Caller parameters are kept; a null map is replaced so the merge below can write into
            // it.
            HashMap<String, String> tmpParams = runAppParamsContext.getParam();
            if (tmpParams == null) {
                tmpParams = new HashMap<>();
            }
            final HashMap<String, String> params = tmpParams;
            String appAction = appModel.getAppAction();
            // appAction is INI text, and keys from its current section fill in only parameters the
            // caller did not set. For example, caller verifyType=face with section verifyType=pwd
            // and x=1 gives verifyType=face and x=1. Parse errors are printed, and the launch
            // continues with the caller's parameters.
            if (!TextUtils.isEmpty(appAction)) {
                try {
                    IniReader iniReader = new IniReader(appAction);
                    Properties properties = iniReader.getSections().get(iniReader.getCurrentSection());
                    for (Object obj : properties.keySet()) {
                        String key = (String) obj;
                        if (params.containsKey(key)) {
                            continue;
                        }
                        String val = properties.getProperty(key);
                        params.put(key, val);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // verifyType selects the lock check. verifyType.finishOnRespond equal to "1" enables
            // finish-on-respond for face checks.
            LockValidator lockValidator = new LockValidator(appModel.getCode(), context, params.get("verifyType"), params);
            boolean finishOnRespondWhenFace = "1".equals(params.get("verifyType.finishOnRespond"));
            lockValidator.setFinishOnRespondWhenFace(finishOnRespondWhenFace);
            // Only a passed check goes on to the safe-client step.
            lockValidator.setSuccessCallback(new Method.ActionE() {
                @Override
                public void invoke() throws Exception {
                    startAppWithSafeClint(context, runAppParamsContext, params);
                }
            });
            // After a failed check, an optional verifyFailAction is handed to the discovery
            // module. Real tabs and literal backslash-t sequences are first turned into newlines.
            // Errors from it are only printed.
            lockValidator.setFailOnRespondCallback(new Method.ActionE() {
                @Override
                public void invoke() throws Exception {
                    String verifyFailAction = params.get("verifyFailAction");
                    if (!TextUtils.isEmpty(verifyFailAction)) {
                        try {
                            Map<String, String> initParams = new HashMap<String, String>();
                            initParams.put("takeScreenShot", "0");
                            verifyFailAction = verifyFailAction.replace("\t", "\n").replace("\\t", "\n");
                            ModuleApiManager.getDiscoveryApi().invoke(context, verifyFailAction, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            lockValidator.verify();
        } catch (Throwable e) {
            e.printStackTrace();
            CMBaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.open_app_fail)), Toast.LENGTH_LONG);
        }
    }

    public static void startAppWithSafeClint(Context context, IAppApi.StartAppParamsContext runAppParamsContext, HashMap<String, String> params) throws RemoteException {
        final AppModel appModel = runAppParamsContext.getAppModel();
        // Launch step shared by both safe-client callbacks; it logs an open event before starting
        // the app.
        final Runnable runCore = new Runnable() {
            @Override
            public void run() {
                EventLogHelper.onEvent(Event.ModuleCategory.AppPackage, "程序包操作", "打开程序包",
                        null, appModel.getAppId(), appModel.getName());
                AppContainerApi.startApp(context, runAppParamsContext, params);
            }
        };
        // A caller-supplied __securityType takes precedence; otherwise the app model's security
        // type is stored as text.
        if (!params.containsKey("__securityType")) {
            params.put("__securityType", appModel.getSecurityType() + "");
        }
        // Read back as an integer, with ATGlobal.LINK_SAFE_LEVEL given as the fallback value.
        int securityType = Util.getInteger(Util.getMapValue(params, "__securityType", ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL));
        // The context is cast to Activity, so this step needs an Activity context. The app opens
        // when onReady reports ready or onResult reports success.
        SafeClientManager.getSafeClient().checkEnable(securityType, AppGlobal.packageName, new SimpleSafeClientCheckListener((Activity) context) {
            @Override
            public void onReady(boolean isReady, int errorCode, String errorMsg) throws RemoteException {
                // The base listener runs first in each callback so its own handling is kept.
                super.onReady(isReady, errorCode, errorMsg);
                if (isReady) {
                    runCore.run();
                }
            }

            @Override
            public void onResult(boolean result, int errorCode, String errorMsg) throws RemoteException {
                super.onResult(result, errorCode, errorMsg);
                if (result) {
                    runCore.run();
                }
            }

            @Override
            public void onStartConnect() throws RemoteException {
                super.onStartConnect();
            }

            @Override
            public void onProgressUpdate() throws RemoteException {
                super.onProgressUpdate();
            }
        });
    }

    public static void uninstall(final BaseActivity activity, final AppModel appModel,
                                 final Method.Action callback) {
        // Uninstall runs on the computation scheduler. On success, callback runs on the main
        // thread; on error, the delete-failure toast is shown and callback is skipped.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                AppContainerApi.uninstall(activity, appModel);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        CMBaseApplication.Instance.postToast(CustomException.formatMessage(throwable,
                                UITools.getLocaleTextResource(R.string.delete_fail)), Toast.LENGTH_LONG);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        callback.invoke();
                    }
                }, Functions.emptyConsumer());
    }

    /**
     * 初始化连接容器的参数，利用 Intent传递参数<br/>
     * from="com.quaviro.link"<br/>
     * loginId=##############定制终端并携带后缀<br/>
     * userId=##############<br/>
     * userName=############<br/>
     * orgId=################<br/>
     * orgName=#############<br/>
     * identityNum=#########<br/>
     * orgNum=################<br/>
     * password=#######<br/>
     * accessToken=######################<br/>
     * refreshToken=####################<br/>
     * ssoUrl=#####<br/>
     * uamUrl=#######<br/>
     * UserId=##############<br/>
     * userNum=##############<br/>
     * namePinYin=##############<br/>
     */
    public static void initLinkNativeParams(Context context, Intent intent) {
        // The intent is left untouched when there is no intent or no login.
        if (intent == null) {
            return;
        }

        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        if (loginInfo == null) {
            return;
        }

        // The user model's login id is preferred; the login info's id is the fallback.
        String loginId = loginInfo.getUserModel().getLoginId();
        if (TextUtils.isEmpty(loginId)) {
            loginId = loginInfo.getLoginId();
        }
        // A configured suffix is appended once: with suffix "_x", "abc" becomes "abc_x" and
        // "abc_x" stays as it is.
        if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX))
            if (!loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX))
                loginId = loginId + ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;

        intent.putExtra("from", "com.quaviro.link");
        intent.putExtra("loginId", loginId);
        intent.putExtra("userId", loginInfo.getUserId());
        intent.putExtra("userName", loginInfo.getUserModel().getName());
        intent.putExtra("orgId", loginInfo.getUserModel().getOrgId());
        intent.putExtra("orgName", loginInfo.getUserModel().getOrgName());
        intent.putExtra("identityNum", loginInfo.getUserModel().getIdentityNum());
        // orgNum is added only when the user's organization is stored locally.
        DOrganizationModel orgModel = DOrganizationModel.getById(loginInfo.getUserModel().getOrgId());
        if (orgModel != null)
            intent.putExtra("orgNum", orgModel.getOrgNum());
        // The password is encrypted with BingoTouchHelper before it is put in the intent.
        intent.putExtra("password", BingoTouchHelper.encryptPassword(loginInfo.getPassWord()));
        intent.putExtra("accessToken", SharedPrefManager.getInstance(context).getAccessToken().token);
        intent.putExtra("refreshToken", SharedPrefManager.getInstance(context).getRefreshToken().token);
        intent.putExtra("ssoUrl", ATCompileUtil.SSO_URL);
        intent.putExtra("uamUrl", ATCompileUtil.UAM_URL);
        // UserId with a capital U repeats userId under a second key.
        intent.putExtra("UserId", loginInfo.getUserId());
        intent.putExtra("userNum", loginInfo.getUserModel().getUserNum());
        intent.putExtra("namePinYin", loginInfo.getUserModel().getNamePinYin());
    }

}
