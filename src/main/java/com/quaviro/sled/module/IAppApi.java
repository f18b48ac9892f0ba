/*
 * Defines how apps are looked up, checked, downloaded, installed and launched, and how related
 * screens are opened. App models come from a local lookup or a remote one. A launch can be given
 * as loose arguments or as one fluent StartAppParamsContext object. Download progress reaches
 * callers through the nested DownloadListener callbacks. AppMarketData holds the lists for the
 * market page and can print a size summary or write part of itself to JSON with Gson; outside the
 * package, selfEnterpriseCode is the only field that can be set. Five integer constants close the
 * interface.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.appmarket.AppCategory;
import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.Method;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface IAppApi {

    /**
     * Declared to throw Throwable, so each caller must catch or rethrow Throwable, not just
     * Exception. The remote variant also takes a devTag string.
     */
    AppModel getAppModel(Context context, String appCode) throws Throwable;
    AppModel getRemoteAppModel(Context context, String appCode, String devTag) throws Throwable;
    /**
     * 是否包含指定的应用
     * @param context
     * @param appModel
     * @return
     */
    boolean isExistsApp(Context context, AppModel appModel);
    /**
     * 判断本地是否缓存了指定的应用
     * @param context
     * @param appModel
     * @param devtag
     * @return
     */
    boolean isExistsApp(Context context, AppModel appModel, String devtag);
    /**
     * 判断应用是否已安装
     * @param context
     * @param appCode
     * @return
     */
    boolean isExistsApp(Context context, String appCode);

    /**
     * 预安装包内应用
     */
    void preInstallApps(Context context);

    /**
     * 初始化启动外部应用参数（一般用于支持外部跳转功能）
     * @param context
     * @param intent
     */
    void initLinkNativeParams(Context context, Intent intent);

    /**
     * The result arrives as an RxJava Observable of DataResult2 wrapping a list of AppModel, not
     * as a direct return value. App codes and devtags are passed as two separate lists.
     */
    Observable<DataResult2<List<AppModel>>> getApps(List<String> appCodes, List<String> devtags);

    /**
     * 启动本地应用
     * @param context
     * @param appModel
     */
    void startApp(Context context, AppModel appModel);

    /**
     * 启动本地应用和启动参数
     * @param context
     * @param appModel
     * @param params
     */
    void startApp(Context context, AppModel appModel, HashMap<String, String> params);

    /**
     * This overload takes every launch option in one StartAppParamsContext. That covers settings
     * the two other startApp overloads cannot pass, such as screenshot, progress dialog, task
     * affinity and the activity-result action.
     */
    void startApp(Context context, StartAppParamsContext startAppParamsContext);

    /**
     * 下载应用基础类型
     */
    interface DownloadListener {
        void downloadStart();
        void downloadUpdate(int currentLength);
        /**
         * 下载完毕事件
         * @param success
         * @param forceInstall 是否强制安装
         * @param downloadFilePath
         */
        void downloadComplete(boolean success, boolean forceInstall, String downloadFilePath);
    }

    /**
     * 下载并安装本地应用到最新版本
     * @param context
     * @param appModel 从本地查询出来的，不是服务器操作的
     */
    void downloadApp(Context context, AppModel appModel);

    /**
     * 下载并安装本地应用到最新版本
     * @param context
     * @param appModel 从本地查询出来的，不是服务器操作的
     * @param listener
     */
    void downloadApp(Context context, AppModel appModel, DownloadListener listener);

    /**
     * 安装本地应用
     * @param context
     * @param appModel 从本地查询出来的，不是服务器操作的
     */
    void installApp(Context context, AppModel appModel);

    /**
     * 启动BingoTouch应用
     */
    void startBingoTouchApp(Context context, String appCode, String appUrl, String appExtend, HashMap<String, String> params);

    /**
     * 跳转到清理页面
     * @param context
     */
    void gotoClearApp(Context context);

    /**
     * 跳转到本地应用详情信息
     * @param context
     * @param appModel
     */
    void gotoAppDetail(Context context, AppModel appModel);
    /**
     * 跳转到本地应用详情信息
     * @param context
     * @param appCode
     */
    void gotoAppDetail(Context context, String appCode);

    /**
     * 获得新版本应用的数量
     * @return
     */
    String getNewAppNum();

    /**
     * 检查应用版本是否有更新
     */
    void checkAppVersion(AppModel localAppModel, DownloadListener downloadListener, Method.Action success, Method.Action failure);

    /**
     * Parameter object for startApp(Context, StartAppParamsContext). A class nested in an
     * interface is implicitly static, so it is created with new IAppApi.StartAppParamsContext()
     * and needs no IAppApi instance. Every setter except setActivityResultAction returns this, so
     * calls can be chained.
     */
    class StartAppParamsContext {
        protected AppModel appModel;
        protected String eCode;
        protected String appCode;
        protected String appUrl;
        protected HashMap<String, String> param;
        protected boolean takeScreenShot;
        protected boolean withProgressDialog;
        /**
         * Written fully qualified because inside IAppApi the simple name DownloadListener resolves
         * to the nested IAppApi.DownloadListener, which is a different type.
         */
        protected com.quaviro.sled.download.DownloadListener listener;
        protected String taskAffinityId;
        protected String appTitle;
        protected String appIconUri;
        protected boolean isRunOnTaskAffinity;
        protected BaseActivity.ActivityResultActionStatic activityResultAction;

        public AppModel getAppModel() {
            return appModel;
        }

        /**
         * Besides storing the model, this copies its eCode and code into eCode and appCode. Order
         * therefore matters: setAppCode("x").setAppModel(m) leaves appCode equal to m.getCode(),
         * while setAppModel(m).setAppCode("x") leaves "x". With null, the field is set to null
         * first, and then geteCode() throws a NullPointerException.
         */
        public StartAppParamsContext setAppModel(AppModel appModel) {
            this.appModel = appModel;
            this.eCode = appModel.geteCode();
            this.appCode = appModel.getCode();
            return this;
        }

        public String geteCode() {
            return eCode;
        }

        public StartAppParamsContext seteCode(String eCode) {
            this.eCode = eCode;
            return this;
        }

        public String getAppCode() {
            return appCode;
        }

        public StartAppParamsContext setAppCode(String appCode) {
            this.appCode = appCode;
            return this;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public StartAppParamsContext setAppUrl(String appUrl) {
            this.appUrl = appUrl;
            return this;
        }

        public HashMap<String, String> getParam() {
            return param;
        }

        public StartAppParamsContext setParam(HashMap<String, String> param) {
            this.param = param;
            return this;
        }

        public boolean isTakeScreenShot() {
            return takeScreenShot;
        }

        public StartAppParamsContext setTakeScreenShot(boolean takeScreenShot) {
            this.takeScreenShot = takeScreenShot;
            return this;
        }

        public boolean isWithProgressDialog() {
            return withProgressDialog;
        }

        public StartAppParamsContext setWithProgressDialog(boolean withProgressDialog) {
            this.withProgressDialog = withProgressDialog;
            return this;
        }

        public com.quaviro.sled.download.DownloadListener getListener() {
            return listener;
        }

        public StartAppParamsContext setListener(com.quaviro.sled.download.DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public String getTaskAffinityId() {
            return taskAffinityId;
        }

        public StartAppParamsContext setTaskAffinityId(String taskAffinityId) {
            this.taskAffinityId = taskAffinityId;
            return this;
        }

        public String getAppTitle() {
            return appTitle;
        }

        public StartAppParamsContext setAppTitle(String appTitle) {
            this.appTitle = appTitle;
            return this;
        }

        public String getAppIconUri() {
            return appIconUri;
        }

        public StartAppParamsContext setAppIconUri(String appIconUri) {
            this.appIconUri = appIconUri;
            return this;
        }

        public boolean isRunOnTaskAffinity() {
            return isRunOnTaskAffinity;
        }

        public StartAppParamsContext setRunOnTaskAffinity(boolean runOnTaskAffinity) {
            isRunOnTaskAffinity = runOnTaskAffinity;
            return this;
        }

        public BaseActivity.ActivityResultActionStatic getActivityResultAction() {
            return activityResultAction;
        }

        /**
         * Returns void instead of this, so it cannot sit inside a setter chain and must be called
         * as its own statement.
         */
        public void setActivityResultAction(BaseActivity.ActivityResultActionStatic activityResultAction) {
            this.activityResultAction = activityResultAction;
        }
    }

    /**
     * 跳转到电子工作台页面
     * @param context
     */
    void startDesktopActivity(Context context);

    /**
     * 跳转到应用市场页面
     * @param context
     */
    void startAppMarketActivity(Context context);

    /**
     * Interface fields are implicitly public static final. The values are 1, 2, 3, 6 and 7; no
     * constant here has 4 or 5.
     */
    public static final int NATIVE_APP = 1;
    public static final int BINGO_TOUCH = 2;
    public static final int WEB = 3;
    public static final int WEEX = 6;
    public static final int NATIVE_APP_PLUGIN = 7;


    /**
     * Also implicitly static. The lists and quickServiceGridShowMode are package-private and have
     * getters but no setters, so only code in com.quaviro.sled.module can fill them. By default
     * quickServiceGridShowMode is 0 and the lists are null.
     */
    public class AppMarketData {
        int quickServiceGridShowMode = 0;
        List<ServiceModel> homePageServices;
        List<ServiceModel> recommendServices;
        List<AppCategory> serviceCategories;
        List<PartTimeEnterprisesModel> partTimeEnterprisesModels;
        String selfEnterpriseCode;

        @Override
        public String toString() {
            // Prints list sizes rather than contents, and the word null for unset lists;
            // partTimeEnterprisesModels and selfEnterpriseCode are left out. Example: mode 0 with
            // two home services and nothing else gives AppMarketData{quickServiceGridShowMode=0,
            // homePageServices=2, recommendServices=null, serviceCategories=null}.
            final StringBuilder sb = new StringBuilder("AppMarketData{");
            sb.append("quickServiceGridShowMode=").append(quickServiceGridShowMode);
            sb.append(", homePageServices=").append(homePageServices != null ? homePageServices.size() : "null");
            sb.append(", recommendServices=").append(recommendServices != null ? recommendServices.size() : "null");
            sb.append(", serviceCategories=").append(serviceCategories != null ? serviceCategories.size() : "null");
            sb.append('}');
            return sb.toString();
        }

        public String toJsonString() {
            // Only quickServiceGridShowMode and homePageServices are written, each service through
            // its own toJsonObj(). The homePageServices key is dropped when the list is null or
            // empty; no empty array is written. Example: mode 1 with no services yields
            // {"quickServiceGridShowMode":1}.
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("quickServiceGridShowMode", quickServiceGridShowMode);
            if (homePageServices != null && !homePageServices.isEmpty()) {
                JsonArray jsonArr = new JsonArray();
                for (ServiceModel serviceModel : homePageServices) {
                    jsonArr.add(serviceModel.toJsonObj());
                }
                jsonObj.add("homePageServices", jsonArr);
            }
            return jsonObj.toString();
        }

        public int getQuickServiceGridShowMode() {
            return quickServiceGridShowMode;
        }

        public List<ServiceModel> getHomePageServices() {
            return homePageServices;
        }

        public List<ServiceModel> getRecommendServices() {
            return recommendServices;
        }

        public List<AppCategory> getServiceCategories() {
            return serviceCategories;
        }

        public String getSelfEnterpriseCode() {
            return selfEnterpriseCode;
        }

        public void setSelfEnterpriseCode(String selfEnterpriseCode) {
            this.selfEnterpriseCode = selfEnterpriseCode;
        }
    }
}
