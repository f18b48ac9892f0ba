/*
 * Implements the discovery module's API on top of local ServiceModel records, the DcServiceApi
 * remote calls and ActionInvokerManager. Most action-related methods wrap their inputs in an
 * ActionInvokeContext and hand it to ActionInvokerManager. startServiceCore adds the service's
 * eCode and title to the parameters before invoking, and may first show a trial dialog. The
 * service-market intents pass an entry point and extra properties to a Flutter entry activity.
 * getGroupService returns locally cached rows at once and refreshes them from the server at most
 * every five minutes, keyed per user and group.
 */
package com.quaviro.sled.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import bingo.link.appcontainer.LinkMainEntryActivity;

import com.activeandroid.ActiveAndroid;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.appmarket.LoadAppMarketDataUtil;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.DcServiceSelectorFragment;
import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import rx.extension.RxHelper;

public class DiscoveryApi extends EmptyApi implements IDiscoveryApi {

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public String getModuleName() {
        return "Discovery";
    }

    @Override
    public void setServiceIcon(ImageView imageView, ServiceModel service) {
        // The default drawable is set first, so the view still shows an icon when the service is
        // null, has no icon path, or the remote image has not loaded yet.
        imageView.setImageResource(R.drawable.ic_service_default);
        if(service != null && !TextUtils.isEmpty(service.getIcon()))
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(service.getIcon()), imageView);
    }

    @Override
    public void favoriteService(ServiceModel service, boolean favorite) throws Exception {
        if(service == null)
            return;
        if (favorite) {
            // A local order of 0 counts as unassigned, so the service is placed after the current
            // highest. For example, a maximum of 4 gives 5. A service that already has an order
            // keeps its place.
            if (service.getLocalOrder() == 0) {
                service.setLocalOrder(ServiceModel.getMaxOrder() + 1);
            }
        }
        service.setFavorite(favorite);
        // The local save happens before the remote call, so if the remote call throws, the local
        // favorite state stays saved and the exception still reaches the caller.
        service.save();
        favoriteServiceRemote(service.getId(), favorite);
    }

    @Override
    public void favoriteServiceRemote(String serviceId, boolean favorite) throws Exception {
        try {
            if (favorite)
                RxHelper.getNextFirstResult(DcServiceApi.Instance.favoriteService(serviceId));
            else
                RxHelper.getNextFirstResult(DcServiceApi.Instance.unfavoriteService(serviceId));
        } catch(Throwable e){
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    public Object invoke(Context context, String actionParamString, Map<String, String> defaultParams) throws Exception {
        return invoke(context, actionParamString, defaultParams, null, null);
    }

    @Override
    public Object invoke(Context context, String actionParamString, Map<String, String> defaultParams, Object extra) throws Exception {
        return invoke(context, actionParamString, defaultParams, extra, null);
    }

    /**
     * Unlike the other overloads, this one passes the action name straight to the manager and
     * builds no ActionInvokeContext, so no extra data or listener is given.
     */
    public Object invoke(Context context, String actionName, String actionParamString, Map<String, String> defaultParams) throws Exception {
        return ActionInvokerManager.invoke(context, actionName, actionParamString, defaultParams, null);
    }

    /**
     * The shorter invoke overloads that take an action parameter string end here with null for the
     * parts they lack.
     */
    public Object invoke(Context context, String actionParamString, Map<String, String> defaultParams, Object extra, onActionInvokeListener listener ) throws Exception {
        ActionInvokeContext actionInvokeContext = new ActionInvokeContext();
        actionInvokeContext.setActionParamString(actionParamString);
        actionInvokeContext.setDefaultParams(defaultParams);
        actionInvokeContext.setExtra(extra);
        actionInvokeContext.setListener(listener);
        return ActionInvokerManager.invoke(context, actionInvokeContext);
    }

    @Override
    public Object invoke(Context context, ActionInvokeContext actionInvokeContext) throws Exception {
        return ActionInvokerManager.invoke(context, actionInvokeContext);
    }

    @Override
    public void syncService() throws Throwable {
        // On the main thread the sync runs on an io scheduler and the method returns at once, with
        // errors only logged. On any other thread it runs inline and errors propagate to the
        // caller.
        if(Looper.myLooper() == Looper.getMainLooper()){
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    try {
                        ServiceModel.syncService();
                    } catch(Throwable t){
                        LogPrint.debug("syncService error:" + String.valueOf(t));
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
        }else{
            ServiceModel.syncService();
        }
    }

    @Override
    public void syncLinkExtend() throws Throwable {
        LinkExtendSync.sync();
    }

    public void startService(Context context, ServiceModel serviceModel) {
        startService(context, serviceModel, null);
    }

    public void startService(final Context context, final ServiceModel serviceModel, final HashMap<String, String> params) {
        startServiceCore(context, serviceModel, params, true);
    }

    public void startServiceCore(final Context context, final ServiceModel serviceModel, final HashMap<String, String> params, boolean checkIsTrial) {
        // A trial service first gets a dialog that cannot be cancelled and has only an OK button.
        // Pressing OK calls this method again with checkIsTrial false, so the dialog is not shown
        // a second time.
        if (checkIsTrial && serviceModel.isTrial()) {
            new AlertDialog.Builder(context).setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startServiceCore(context, serviceModel, params, false);
                    dialogInterface.dismiss();
                }
            })
            .setTitle(UITools.getLocaleTextResource(R.string.reminder))
            .setMessage(UITools.getLocaleTextResource(R.string.trial_version_need_buy))
            .setCancelable(false)
            .create()
            .show();
        } else {
            try {
                EventLogHelper.onEvent(Event.ModuleCategory.APP, "应用操作", "启动应用",
                        null, serviceModel.getId(), serviceModel.getName());
                // A caller-supplied map is written into directly, so after the call the caller's
                // params also hold "eCode" (when present) and "title".
                Map<String, String> map = (params != null ? params : new HashMap<>());
                if (!TextUtils.isEmpty(serviceModel.getECode()))
                    map.put("eCode", serviceModel.getECode());
                map.put("title", serviceModel.getName());
                ActionInvokeContext actionInvokeContext = new ActionInvokeContext();
                actionInvokeContext.setActionParamString(serviceModel.getActionParams());
                actionInvokeContext.setDefaultParams(map);
                actionInvokeContext.setBindServiceModel(serviceModel);
                ActionInvokerManager.invoke(context, actionInvokeContext);
                // If the invoked action put "actionParams" into the map, the model's action params
                // are replaced with that value in memory. The model is not saved here.
                if(map.containsKey("actionParams")){
                    serviceModel.setActionParams(map.get("actionParams"));
                }
            } catch (Exception e) {
                // Failures are only printed, so callers get no signal that the launch failed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startServiceSelectorActivity(Context context, String title, Method.Action2<BaseActivity, ServiceModel> onSelectedListener, Method.Func1<ServiceModel, Boolean> dataFilterFunc) {
        // The selector fragment gets its filter and listener from these static collections rather
        // than from the intent, so both are added before the activity is started.
        DcServiceSelectorFragment.dataFilterFuncStack.add(dataFilterFunc);
        DcServiceSelectorFragment.onSelectedListenerStack.add(onSelectedListener);
        Intent intent = NormalFragmentActivity.makeIntent(context, DcServiceSelectorFragment.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public Intent makeServiceMarketDesktopActivityIntent(Context context, Properties properties) {
        // The caller's Properties object is changed in place. An entry point the caller already
        // set is kept.
        if (!properties.containsKey("entryPoint"))
            properties.put("entryPoint", "/app_market/home");
        return makeOpenFlutterIntent(context, properties);
    }

    @Override
    public Intent makeServiceMarketDesktopActivityIntent(Context context) {
        Properties properties = new Properties();
        properties.put("entryPoint", "/app_market/home");
        return makeOpenFlutterIntent(context, properties);
    }

    /**
     * Builds an EntryInfo from the "entryPoint" property and adds openMode NORMAL and a
     * splash-screen JSON argument. It then copies every other property except "entryPoint" and
     * "key" as a string argument, selects the Flutter engine and wraps the result in an intent for
     * LinkMainEntryActivity.
     */
    public Intent makeOpenFlutterIntent(Context context, Properties properties) {
        String entryPoint = properties.getProperty("entryPoint");
        EntryInfo entryInfo = EntryInfo.parseUri(null, entryPoint);
        entryInfo.addArgument("openMode", CMBaseFragment.Mode.NORMAL.name());

        try {
            JSONObject splashScreen = new JSONObject();
            splashScreen.put("enable", true);
            splashScreen.put("appBarTitle", getAppBarTitle(entryPoint, properties));
            splashScreen.put("hasBackButton", true);
            entryInfo.addArgument("splashScreen", splashScreen.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (properties != null)
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            // Keys and values are cast to String, so a property stored with a non-String key or
            // value makes this throw ClassCastException.
            String key = (String) entry.getKey();
            if(!"entryPoint".equals(key)
                    && !"key".equals(key)
                    ) {
                entryInfo.addArgument(key, (String) entry.getValue());
            }
        }
        entryInfo.setEngine(EntryInfo.Engine.flutter);
        Intent intent = new Intent(context, LinkMainEntryActivity.class);
        intent.putExtra("entryInfo", entryInfo);
        return intent;
    }

    /**
     * A "text" property wins and is resolved through ATCompileUtil.getString. Otherwise only the
     * app market home entry gets a localized title. Returning null makes JSONObject.put drop the
     * appBarTitle key.
     */
    private String getAppBarTitle(String entryPoint, Properties properties) {
        if (properties != null && properties.containsKey("text")){
            String text = properties.getProperty("text");
            return ATCompileUtil.getString(text);
        }else if("/app_market/home".equals(entryPoint))
            return UITools.getLocaleTextResource(R.string.myself_activity_app_tv);
        return null;
    }

    @Override
    public String tryAddECodeForOpenApp(String actionParams) {
        return ActionInvokerManager.tryAddECodeForOpenApp(actionParams);
    }

    /**
     * Returns the text between a leading "[" and the first "]", without the brackets. For example,
     * "[foo]bar" gives "foo". Input without a leading bracket gives null.
     */
    @Override
    public String getActionName(String actionParams) {
        try {
            if (!TextUtils.isEmpty(actionParams)
                    && actionParams.startsWith("[")
                    && actionParams.indexOf("]") != -1) {
                return actionParams.substring(1, actionParams.indexOf("]"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<DGroupServiceModel> getGroupService(final String groupId, final Method.Action1<List<DGroupServiceModel>> onRemoteDataLoaded) {
        // Refresh times are stored per user and group under the key "userId_groupId". For example,
        // user u1 and group g9 give "u1_g9". A missing key reads as 0, which always triggers a
        // refresh.
        final SharedPreferences sp = BaseApplication.Instance.getSharedPreferences("GroupServiceCacheTime", Context.MODE_PRIVATE);
        // The cached local list is returned right away. Any server refresh arrives later, only
        // through onRemoteDataLoaded.
        List<DGroupServiceModel> list = DGroupServiceModel.getListByGroupId(groupId);

        final String cacheKey = ModuleApiManager.getAuthApi().getLoginInfo().getUserId() + "_" + groupId;
        long cacheTime = sp.getLong(cacheKey, 0);
        long originTime = System.currentTimeMillis();
        // refresh from the server at most every five minutes
        if(originTime - cacheTime > 300000L){
            DcServiceApi.Instance.getGroupApps(groupId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<DataResult2<List<DGroupServiceModel>>>() {
                        @Override
                        public void accept(DataResult2<List<DGroupServiceModel>> result) throws Exception {
                            List<DGroupServiceModel> list = result.getData();
                            ActiveAndroid.beginTransaction();
                            try {
                                // The clear and the re-save run in one transaction, so a failure
                                // part-way rolls back to the old rows. The timestamp is written
                                // only after a successful save, so a failed save is retried on the
                                // next call.
                                DGroupServiceModel.clear(groupId);
                                for(DGroupServiceModel model : list){
                                    model.setGroupId(groupId);
                                    model.save();
                                }
                                ActiveAndroid.setTransactionSuccessful();
                                sp.edit().putLong(cacheKey, System.currentTimeMillis()).commit();
                            } catch(Throwable ex){
                                ex.printStackTrace();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                            // The callback receives the server list even if saving it failed. No
                            // observeOn is applied, so the callback is not switched to the main
                            // thread.
                            if(onRemoteDataLoaded != null){
                                onRemoteDataLoaded.invoke(list);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Request errors are only printed. The timestamp is left unchanged, so
                            // the next call tries the server again.
                            throwable.printStackTrace();
                        }
                    });
        }

        return list;
    }

    public boolean isAction(String actionParams){
        try {
            if (!TextUtils.isEmpty(actionParams)
                    && actionParams.startsWith("[")
                    && actionParams.indexOf("]") != -1) {
                // Unlike getActionName and isActionExist, the brackets are kept here. For example,
                // "[foo]bar" is matched as "[foo]".
                String actionName = actionParams.substring(0, actionParams.indexOf("]") + 1);
                return ActionInvokerManager.isMatch(actionName);
            }
        }catch (Exception ex){
            /* ignore */
        }
        return false;
    }

    @Override
    public boolean isActionExist(String actionParams) {
        try {
            if (!TextUtils.isEmpty(actionParams)
                    && actionParams.startsWith("[")
                    && actionParams.indexOf("]") != -1) {
                // The brackets are stripped here. For example, "[foo]bar" is checked as "foo".
                String actionName = actionParams.substring(1, actionParams.indexOf("]"));
                return ActionInvokerManager.isActionExist(actionName);
            }
        }catch (Exception ex){
            /* ignore */
        }
        return false;
    }

    @Override
    public IAppApi.AppMarketData getAppMarketData(String eCode) {

        // Only the first list of the pair, the home-page services, is used below.
        Pair<List<ServiceModel>, List<ServiceModel>> appServicesPair = LoadAppMarketDataUtil.getHomePageAndRecommendApp(eCode);

        IAppApi.AppMarketData appMarketData = new IAppApi.AppMarketData();
        // Home-page services and the configured grid mode are used only when eCode is the current
        // user's company. Otherwise the grid is hidden and homePageServices is not set.
        if (DUserModel.isSameCompany(eCode)) {
            appMarketData.quickServiceGridShowMode = ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE.getType();
            appMarketData.homePageServices = appServicesPair.first;
        } else {
            appMarketData.quickServiceGridShowMode = ATCompileUtil.QuickServiceGridShowMode.HIDE.getType();
        }

        // Service categories and part-time enterprises are always returned as empty lists.
        appMarketData.serviceCategories = new ArrayList<>();

        appMarketData.partTimeEnterprisesModels = new ArrayList<>();

        appMarketData.selfEnterpriseCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();

        return appMarketData;
    }
}
