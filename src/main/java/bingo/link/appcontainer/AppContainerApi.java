/*
 * Entry points the host app uses for light apps: installing, checking, uninstalling and launching
 * them, opening remote URLs, logging out and clearing caches. Host AppModel objects are wrapped in
 * AppModelImpl before reaching the installer, and container IAppModel objects are turned back by
 * toAppModel. Build-time settings in ATCompileUtil decide whether app codes carry an
 * enterprise-code prefix and how apps are launched, and startApp may replace the caller's params
 * with the login map from initLinkNativeParams.
 */
package bingo.link.appcontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.link.appcontainer.activity.LinkAppActivityManager;
import bingo.link.appcontainer.auth.TokenManagerProvider;
import bingo.link.appcontainer.db.AppModelImpl;
import bingo.link.appcontainer.dev.LinkDevelopMainFragment;
import bingo.touch.link.BingoTouchHelper;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.app.installer.AppZipInstaller;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.install.InstallProgress;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轻应用模块化接口实现
 */
public class AppContainerApi {

    static {
        // Runs once when the class is first used, so the container is initialised before any
        // static method below executes.
        LinkAppContainerInit.checkInit();
    }

    public static void startDevMain(Context context){
        Intent intent = NormalAppContainerActivity.makeIntent(context, LinkDevelopMainFragment.class);
        context.startActivity(intent);
    }

    /**
     * 安装应用
     * @param app
     */
    public static void install(Context context, AppModel app, DownloadListener listener) {
        // Reports to the optional listener in this order: downloadStart, then downloadUpdate with
        // each progress percent, then downloadSuccess or downloadFail, each followed by
        // downloadFinish. A Throwable raised while setting up the install is handled like a failed
        // install.
        try {
            if(listener != null) listener.downloadStart();
            AppInstaller.getInstance().install(context, toAppContainerModel(app)).subscribe(new Consumer<InstallProgress>() {
                @Override
                public void accept(InstallProgress iInstallProgress) throws Exception {
                    if(listener != null) listener.downloadUpdate(iInstallProgress.getPercent());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    if(listener != null) listener.downloadFail();
                    if(listener != null) listener.downloadFinish();
                }
            }, new Action() {
                @Override
                public void run() throws Exception {
                    if(listener != null) listener.downloadSuccess();
                    if(listener != null) listener.downloadFinish();
                }
            });
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            if(listener != null) listener.downloadFail();
            if(listener != null) listener.downloadFinish();
        }
    }

    /**
     * 判断应用是否已安装
     * @param app
     * @return
     */
    public static boolean isExistsApp(Context context, AppModel app, String entryPoint){
        return AppInstaller.getInstance().isInstalled(context, toAppContainerModel(app), entryPoint);
    }

    /**
     * 应用安装路径
     * @param app
     * @return
     */
    public static File getInstallDir(AppModel app){
        return new AppZipInstaller(toAppContainerModel(app)).getInstallDir();
    }

    /**
     * 启动应用
     * @param context
     * @param runAppParamsContext
     * @param params
     */
    public static void startApp(Context context, IAppApi.StartAppParamsContext runAppParamsContext, HashMap params){
        AppModel appModel = runAppParamsContext.getAppModel();
        // With a non-default install type, AppInstallExtraType.checkInstall gets the first say;
        // when it returns true the launch stops here and no activity is started.
        if(ATCompileUtil.ATApp.INSTALL_TYPE != ATCompileUtil.AppInstallType.DEFAULT
                && AppInstallExtraType.checkInstall(context, appModel)){
            return;
        }
        // For framework types 1 and 7, the caller's params are not passed as they are; they are
        // nested under the "param" key of the login map built by initLinkNativeParams.
        if(appModel.getAppFrameworkType() == 1
                || appModel.getAppFrameworkType() == 7){ //传递 App Link 相关参数
            params = initLinkNativeParams(params);
        }
        String entryPoint = appModel.getAppUrl();
        // A non-empty URL in the start context overrides the app's own entry URL.
        if(!TextUtils.isEmpty(runAppParamsContext.getAppUrl())){
            entryPoint = runAppParamsContext.getAppUrl();
        }
        String code = runAppParamsContext.getAppCode();
        // Under the LINK service type, the code sent in the intent carries the enterprise-code
        // prefix from AppModelImpl.wrapAppCode, the same wrapping getApp uses.
        if(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE == ATCompileUtil.AppServiceApiType.LINK){ //加上企业号前缀
            code = AppModelImpl.wrapAppCode(runAppParamsContext.geteCode(), runAppParamsContext.getAppCode());
        }
        Intent intent;

        // A separate task is used only when the build enables it, the device runs Lollipop or
        // later, and the start context asks for it. In that case an idle activity class is picked
        // for the task affinity id, and the id, title and icon travel with the intent.
        if(ATCompileUtil.ATApp.TASK_AFFINITY_ENABLE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && runAppParamsContext.isRunOnTaskAffinity()){
            //如果启用窗口分离功能
            intent = new Intent(context, LinkAppActivityManager.getInstance().getIdleActivityClass(runAppParamsContext.getTaskAffinityId()));
            intent.putExtra("taskAffinityId", runAppParamsContext.getTaskAffinityId());
            intent.putExtra("appTitle", runAppParamsContext.getAppTitle());
            intent.putExtra("appIconUri", runAppParamsContext.getAppIconUri());
        }else{
            intent = new Intent(context, LinkAppActivity.class);
        }
        intent.putExtra("code", code);
        intent.putExtra("enterPoint", entryPoint);
        intent.putExtra("params", params);
        // A result is requested only when the context is a BaseActivity and an activity-result
        // action is set; otherwise the app is started without waiting for a result.
        if(context instanceof BaseActivity && runAppParamsContext.getActivityResultAction() != null){
            BaseActivity baseActivity = (BaseActivity) context;
            baseActivity.startActivityForResult(intent, runAppParamsContext.getActivityResultAction());
        }else {
            context.startActivity(intent);
        }
    }

    /**
     * 打开远程Url
     * @param context
     * @param url
     * @param params
     */
    public static void openRemoteUrl(Context context, String url, HashMap params){
        Intent intent = new Intent(context, LinkRemoteUrlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * 卸载应用
     * @param activity
     * @param app
     */
    public static void uninstall(BaseActivity activity, AppModel app){
        AppInstaller.getInstance().uninstall(activity, toAppContainerModel(app));
    }

    /**
     * init link native 轻应用 params 参数
     * @param params
     */
    public static HashMap<String, Object> initLinkNativeParams(HashMap params){

        HashMap<String, Object> result = new HashMap<String, Object>();

        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // Without login info the result is an empty map, so the caller's params are not passed on
        // either.
        if(loginInfo == null){
            return result;
        }

        // The user model's login id is used first; the one stored on LoginInfo is taken only when
        // that is empty.
        String loginId = loginInfo.getUserModel().getLoginId();
        if(TextUtils.isEmpty(loginId)){
            loginId = loginInfo.getLoginId();
        }

        // The configured suffix is appended only once: with suffix "@s", "u1" becomes "u1@s",
        // while "u1@s" stays as it is.
        if(!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)){ //轻应用 loginId 加上后缀
            if(!loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)){
                loginId += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
            }
        }

        //user
        result.put("from", "com.quaviro.link");

        result.put("loginId", loginId);
        result.put("userId", loginInfo.getUserId());
        result.put("userName", loginInfo.getUserModel().getName());
        result.put("orgId", loginInfo.getUserModel().getOrgId());
        result.put("orgName", loginInfo.getUserModel().getOrgName());
        result.put("identityNum", loginInfo.getUserModel().getIdentityNum());

        // orgNum is added only when an organization with the user's org id is found.
        DOrganizationModel org = DOrganizationModel.getById(loginInfo.getUserModel().getOrgId());
        if(org != null) result.put("orgNum", org.getOrgNum());

        // The password passes through BingoTouchHelper.encryptPassword; both tokens are read from
        // the values held in shared preferences.
        result.put("password", BingoTouchHelper.encryptPassword(loginInfo.getPassWord()));
        result.put("accessToken", SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token);
        result.put("refreshToken", SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token);
        //url
        result.put("ssoUrl", ATCompileUtil.SSO_URL);
        result.put("uamUrl", ATCompileUtil.UAM_URL);

        //app 启动参数
        result.put("UserId", loginInfo.getUserId());
        result.put("userNum", loginInfo.getUserModel().getUserNum()); //用户工号
        result.put("namePinYin", loginInfo.getUserModel().getNamePinYin()); //用户名称全拼音
        //启动传递过来的参数
        result.put("param", params);
        return result;
    }

    /**
     * 注销
     */
    public static void logout(){
        // Clears the global environment first, then the token managers held by
        // TokenManagerProvider.
        GlobalComponent.Holder.getInstance().getGlobalEnvironment().clear();
        TokenManagerProvider.clear();
    }

    /**
     * 清除缓存
     */
    public static void clearCache(){
        //清除glide缓存
        clearGlideCache();
    }

    public static void clearGlideCache() {
        final Glide glide = Glide.get(BaseApplication.Instance);
        // Glide requires its disk cache to be cleared off the main thread and its memory cache on
        // it. The disk clear therefore runs on the computation scheduler, and its single emitted
        // item triggers clearMemory on the main thread.
        Observable.create(e -> {
            glide.clearDiskCache();
            e.onNext(new Object());
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> glide.clearMemory());
    }

    /**
     * 查询数据库应用
     * @param code
     * @return
     */
    public static AppModel getDbApp(String code, String eCode){
        AppModel appModel;

        // Under the LINK service type, the local lookup uses both code and enterprise code.
        // Otherwise only the code is used, and the container record is converted with toAppModel,
        // which gives null when nothing is found.
        if(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE == ATCompileUtil.AppServiceApiType.LINK){
            appModel = AppModel.getByCode(code, eCode);
        }else{
            IAppModel iAppModel = AppDataHandler.getAppDataHandlerImpl().getByCode(code);
            appModel = toAppModel(iAppModel);
        }
        return appModel;
    }

    /**
     * 通过服务接口查询应用
     * @param code  应用标识
     * @param eCode 企业号
     * @return AppModel
     */
    public static AppModel getApp(String code, String eCode) throws Throwable {

        List<String> codes = new ArrayList<>();

        // Exactly one code is queried, with the enterprise-code prefix under the LINK service
        // type. Only the first returned app is used and its eCode is set from the argument; an
        // empty result gives null, and service errors propagate to the caller.
        if(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE == ATCompileUtil.AppServiceApiType.LINK){
            codes.add(AppModelImpl.wrapAppCode(eCode, code));
        }else{
            codes.add(code);
        }
        List<IAppModel> iAppModels = AppDataServiceApi.getInstance().getApps(codes);

        AppModel returnAppModel = null;
        if(iAppModels.size() > 0) {
            AppModel appModel = toAppModel(iAppModels.get(0));
            appModel.seteCode(eCode);
            returnAppModel = appModel;
        }
        return returnAppModel;
    }


    /**
     * 转化成程序容器 应用模型
     * @param from
     * @return
     */
    public static IAppModel toAppContainerModel(AppModel from){
        return new AppModelImpl(from);
    }

    /**
     * 转化成应用模块 应用模型
     * @param appContainerAppModel
     */
    public static AppModel toAppModel(IAppModel appContainerAppModel){

        if(appContainerAppModel == null){
            return null;
        }

        // A model that came from toAppContainerModel is unwrapped to its original AppModel instead
        // of being rebuilt, so no fields are lost on the round trip.
        if(appContainerAppModel instanceof AppModelImpl){
            AppModelImpl appModelImpl = (AppModelImpl) appContainerAppModel;
            return appModelImpl.getAppModel();
        }

        // The container code is split into the enterprise code at index 0 and the app code at
        // index 1.
        String[] eCodeAndAppCode = AppModelImpl.unWrapECodeAndAppCode(appContainerAppModel.getCode());

        // Framework type defaults to 1; cordova260 apps map to 2 and weex apps to 6.
        int appFrameworkType = 1;
        if(appContainerAppModel.getType() == IAppModel.AppType.cordova260.value){
            appFrameworkType = 2;
        }else if(appContainerAppModel.getType() == IAppModel.AppType.weex.value){
            appFrameworkType = 6;
        }

        AppModel appModel = new AppModel();
        appModel.seteCode(eCodeAndAppCode[0]);
        appModel.setCode(eCodeAndAppCode[1]);
        appModel.setName(appContainerAppModel.getName());
        // Force update is set when the current version equals the minimum version: 5 and 5 give
        // true, while 6 and 5 give false.
        appModel.setForceUpdate(appContainerAppModel.getVersionNumber() == appContainerAppModel.getMinVersionNumber());
        appModel.setVersionNum(appContainerAppModel.getVersionNumber());
        appModel.setAppFrameworkType(appFrameworkType);
        appModel.setAppUrl(appContainerAppModel.getEntryPoint());
        appModel.setCustomAppCode(appContainerAppModel.getNativeCode());
        appModel.setSilentInstallation(appContainerAppModel.isSilentInstallation()); //是否静默安装

        // Startup parameters are flattened into key=value lines, each ending in a newline, so
        // {a=1, b=2} becomes "a=1\nb=2\n" in the map's iteration order. With no map, the app
        // action is left unset.
        if(appContainerAppModel.getStartupParamsMap() != null){
            StringBuilder appAction = new StringBuilder();
            for (Map.Entry<String, Object> entry : appContainerAppModel.getStartupParamsMap().entrySet()){
                appAction.append(entry.getKey());
                appAction.append("=");
                appAction.append(entry.getValue());
                appAction.append("\n");
            }
            appModel.setAppAction(appAction.toString());
        }
        return appModel;
    }
}
