/*
 * Server calls for app and plugin metadata and for package downloads; each may throw, and the
 * download methods return the raw response body for the caller to read.
 */
package com.quaviro.app.remote;

import com.quaviro.app.IAppModel;
import com.quaviro.db.PluginModel;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * 服务端的应用/插件信息与安装包接口。
 */
public interface IRemoteAppServiceApi {
    ResponseBody downloadApp(IAppModel appModel) throws Throwable;

    List<IAppModel> getApps(List<String> codes) throws Throwable;

    PluginModel getPluginInfo(String code, String versionCode) throws Throwable;

    ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable;
}
