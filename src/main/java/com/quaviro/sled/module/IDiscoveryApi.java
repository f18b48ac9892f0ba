/*
 * Defines how action strings are checked, named and invoked, and how services are started, synced,
 * favorited and picked. It also builds intents for the market desktop and Flutter screens. Each
 * invoke overload adds one argument: parameters, extra data, then a before/after listener.
 * ActionInvokeContext carries all of these plus a bound ServiceModel in a single object.
 * getAppMarketData returns IAppApi's AppMarketData holder, which ties this contract to IAppApi.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IDiscoveryApi {

    /**
     * A path-style string constant; as an interface field it is implicitly public static final.
     */
    String APP_MARKET_HOME = "/app_market/home";

    /**
     * Hook pair passed to the listener-taking invoke overload or through ActionInvokeContext. Both
     * hooks receive the action string and its parameters as java.util.Properties, and only the
     * before hook returns a value, a boolean.
     */
    interface onActionInvokeListener {
        void onInvokeAfter(String action, Properties params);
        boolean onInvokeBefore(String action, Properties params);
    }

    boolean isActionExist(String action);

    boolean isAction(String action);
    /**
     * 获得Action的名称
     * @param action
     * @return
     */
    String getActionName(String action);
    /**
     * 启动Service
     * @param context
     * @param service
     */
    void startService(Context context, ServiceModel service);

    /**
     * 启动Service
     * @param context
     * @param service
     * @param params 其他参数
     */
    void startService(Context context, ServiceModel service, HashMap<String, String> params);

    /**
     * 调用Action
     * @param context
     * @param action
     * @param actionParamString
     * @param defaultParams
     * @return
     * @throws Exception
     */
    Object invoke(Context context, String action, String actionParamString, Map<String, String> defaultParams) throws Exception;
    /**
     * 调用Action
     * @param context
     * @param action
     * @param defaultParams
     * @return
     */
    Object invoke(Context context, String action, Map<String, String> defaultParams) throws Exception;
    /**
     * 调用Action
     * @param context
     * @param action
     * @param defaultParams
     * @param extra
     * @return
     * @throws Exception
     */
    Object invoke(Context context, String action, Map<String, String> defaultParams, Object extra) throws Exception;

    /**
     * 调用Action
     * @param context
     * @param action
     * @param defaultParams
     * @param extra
     * @param listener
     * @return
     */
    Object invoke(Context context, String action, Map<String, String> defaultParams, Object extra, onActionInvokeListener listener) throws Exception;

    /**
     * Parameter object for invoke(Context, ActionInvokeContext). It holds the same values as the
     * positional overloads plus bindServiceModel, which none of them accept. Unlike
     * IAppApi.StartAppParamsContext, its setters return void, so it is filled one statement at a
     * time, and every field starts as null.
     */
    class ActionInvokeContext {
        protected String actionParamString;
        protected Map<String, String> defaultParams;
        protected Object extra;
        protected ServiceModel bindServiceModel;
        protected onActionInvokeListener listener;

        public String getActionParamString() {
            return actionParamString;
        }

        public void setActionParamString(String actionParamString) {
            this.actionParamString = actionParamString;
        }

        public Map<String, String> getDefaultParams() {
            return defaultParams;
        }

        public void setDefaultParams(Map<String, String> defaultParams) {
            this.defaultParams = defaultParams;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public ServiceModel getBindServiceModel() {
            return bindServiceModel;
        }

        public void setBindServiceModel(ServiceModel bindServiceModel) {
            this.bindServiceModel = bindServiceModel;
        }

        public onActionInvokeListener getListener() {
            return listener;
        }

        public void setListener(onActionInvokeListener listener) {
            this.listener = listener;
        }
    }

    /**
     * 调用Action
     */
    Object invoke(Context context, ActionInvokeContext actionInvokeContext) throws Exception;


    /**
     * 获得分组的服务
     * @param group
     * @param calllback
     * @return
     */
    List<DGroupServiceModel> getGroupService(String group, Method.Action1<List<DGroupServiceModel>> calllback);

    /**
     * 获得应用市场配置数据
     * @return
     */
    IAppApi.AppMarketData getAppMarketData(String selfEcode);

    /**
     * 同步服务数据
     */
    void syncService() throws Throwable;

    /**
     * 同步轻应用
     * @throws Throwable
     */
    void syncLinkExtend() throws Throwable;

    /**
     * 启动服务选择器窗体
     * @param context
     * @param title
     * @param callback
     */
    void startServiceSelectorActivity(Context context, String title, Method.Action2<BaseActivity, ServiceModel> callback, Method.Func1<ServiceModel, Boolean> selectableFunc);

    /**
     * The second overload also takes a Properties object of launch parameters, the same type
     * makeOpenFlutterIntent uses.
     */
    Intent makeServiceMarketDesktopActivityIntent(Context context);

    Intent makeServiceMarketDesktopActivityIntent(Context context, Properties params);

    Intent makeOpenFlutterIntent(Context context, Properties params);

    /**
     * 收藏/取消收藏服务
     * @param serviceModel
     * @param isFavorite
     */
    void favoriteService(ServiceModel serviceModel, boolean isFavorite) throws Exception;

    /**
     * 收藏/取消收藏（远程提交服务）
     * @param code
     * @param isFavorite
     * @throws Exception
     */
    void favoriteServiceRemote(String code, boolean isFavorite) throws Exception;

    String tryAddECodeForOpenApp(String appCode);

    void setServiceIcon(ImageView imageView, ServiceModel serviceModel);
}
