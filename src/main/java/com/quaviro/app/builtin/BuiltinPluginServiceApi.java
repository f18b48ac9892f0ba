package com.quaviro.app.builtin;

import com.quaviro.db.PluginModel;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * 随安装包内置的插件包：assets/builtin/plugins/{code}.zip。
 */
public class BuiltinPluginServiceApi {
    public static final String ASSETS_PATH = "builtin/plugins/";

    private static final BuiltinPluginServiceApi instance = new BuiltinPluginServiceApi();

    public static BuiltinPluginServiceApi getInstance() {
        return instance;
    }

    /**
     * 内置插件没有单独的描述信息，插件信息总由服务端提供。
     */
    public PluginModel getPluginInfo(String pluginCode, String versionCode) throws Throwable {
        return null;
    }

    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        byte[] bytes = BuiltinAppServiceApi.readAsset(ASSETS_PATH + pluginModel.getCode() + ".zip");
        if (bytes == null) return null;
        return ResponseBody.create(MediaType.parse("application/zip"), bytes);
    }
}
