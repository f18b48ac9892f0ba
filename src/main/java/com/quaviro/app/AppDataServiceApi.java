/*
 * Lazily created singleton that answers app and plugin queries. It asks the builtin sources first
 * and treats a null answer as "not provided locally". On null it falls back to an
 * IRemoteAppServiceApi, which ServiceLoaderHelper loads on first use. getApps always goes straight
 * to the remote service. getAppInfo falls back to PullAppCacheService instead. reset drops the
 * singleton, so the next getInstance builds a new instance that loads its remote service again.
 */
package com.quaviro.app;

import com.quaviro.app.builtin.BuiltinAppServiceApi;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.db.PluginModel;
import com.quaviro.utils.ServiceLoaderHelper;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 优先读取本地提供的内置App/插件信息，否则请求服务器
 */
public class AppDataServiceApi implements IRemoteAppServiceApi {

    private static AppDataServiceApi instance;
    /**
     * Null until the first remote fallback, then kept for the life of this instance.
     */
    private IRemoteAppServiceApi remoteAppServiceApi;

    public static AppDataServiceApi getInstance() {
        if (instance == null) {
            instance = new AppDataServiceApi();
        }
        return instance;
    }

    /**
     * Also discards the loaded remote service, since that is held by the dropped instance.
     */
    public static void reset() {
        instance = null;
    }

    public IRemoteAppServiceApi getRemoteAppServiceApi() {
        if (remoteAppServiceApi == null) {
            remoteAppServiceApi = ServiceLoaderHelper.load(IRemoteAppServiceApi.class);
        }
        return remoteAppServiceApi;
    }

    public IAppModel getAppInfo(String appCode) throws Throwable {
        IAppModel result = BuiltinAppServiceApi.getInstance().getAppInfo(appCode);
        if (null == result) {
            // The fallback goes through the pull cache, not the remote service. It returns the
            // first pulled model whose code equals appCode, or null when none matches. For
            // example, pulling "a" and getting models "a" and "b" returns model "a".
            List<IAppModel> apps = PullAppCacheService.getInstance().pull(appCode);
            for (IAppModel app : apps) {
                // appCode must not be null once this loop runs over a non-empty list, since equals
                // is called on it.
                if (appCode.equals(app.getCode())) {
                    result = app;
                    break;
                }

            }
        }
        return result;
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable {
        // The builtin lookup is by code only; the whole model is passed on only to the remote
        // fallback.
        ResponseBody result = BuiltinAppServiceApi.getInstance().downloadApp(appModel.getCode());
        if (null == result) {
            result = getRemoteAppServiceApi().downloadApp(appModel);
        }
        return result;
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable {
        // No builtin lookup here: the list always comes from the remote service.
        return getRemoteAppServiceApi().getApps(codes);
    }

    @Override
    public PluginModel getPluginInfo(String pluginCode, String versionCode) throws Throwable {
        PluginModel pluginModel = BuiltinPluginServiceApi.getInstance().getPluginInfo(pluginCode, versionCode);
        if (pluginModel == null) {
            pluginModel = getRemoteAppServiceApi().getPluginInfo(pluginCode, versionCode);
        }
        return pluginModel;
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        // Same fallback order as getPluginInfo: builtin body first, remote only on null.
        ResponseBody responseBody = BuiltinPluginServiceApi.getInstance().downloadPlugin(pluginModel);
        if (responseBody == null) {
            responseBody = getRemoteAppServiceApi().downloadPlugin(pluginModel);
        }
        return responseBody;
    }

}
