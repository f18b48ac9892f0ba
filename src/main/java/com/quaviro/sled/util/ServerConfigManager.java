/*
 * Manages the server configuration: the URL it is fetched from, the fetched model of per-service
 * endpoints, and how those endpoints reach ATCompileUtil and the service clients. loadRemote
 * fetches and verifies a model. saveServerConfigModel stores it as JSON, applies its URLs through
 * trySetAutoCompile, reinitializes services and modules through changeModuleServices, and then
 * sends a local broadcast. The saved URL and the model both live in the ServerConfig preferences,
 * and getServerConfigModel also caches the model in a static field on first read. An empty
 * SERVER_CONFIG_URL turns the mechanism off: no model is read or fetched, and isInited reports
 * true.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.AppContainer;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.StoreBlockUploadService;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.http.ConfigService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.UnityTodoService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.module.IModule;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.google.gson.extension.GsonFactory;

import rx.extension.RxHelper;

public class ServerConfigManager {

    /**
     * Static cache of the model, null until it is first read from preferences or saved.
     */
    protected static ServerConfigModel serverConfigModel;
    protected static String spName = "ServerConfig";
    protected static String spKey_serverConfigModel = "ServerConfigManager";
    protected static String spKey_serverConfigUrl = "ServerConfigUrl";

    /**
     * An empty value resets the in-memory URL to the default, but the empty value is still
     * written. trySetAutoCompile then finds it empty and leaves the default in place.
     */
    public static void saveServerConfigUrl(String newValue){
        if(!TextUtils.isEmpty(newValue))
            ATCompileUtil.SERVER_CONFIG_URL = newValue;
        else
            ATCompileUtil.SERVER_CONFIG_URL = ATCompileUtil.DEFAULT_SERVER_CONFIG_URL;
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName, Context.MODE_PRIVATE);
        sp.edit().putString(spKey_serverConfigUrl, newValue).commit();
    }
    public static String getServerConfigUrl(){
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName, Context.MODE_PRIVATE);
        return sp.getString(spKey_serverConfigUrl, null);
    }

    public static ServerConfigModel getServerConfigModel(){
        if(TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL))
            return null;
        // The first call loads the model from its JSON copy in preferences. A parse error is
        // logged and leaves the cache null, so the next call tries again.
        if(serverConfigModel == null){
            try {
                SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName, Context.MODE_PRIVATE);
                String jsonString = sp.getString(spKey_serverConfigModel, null);
                if(!TextUtils.isEmpty(jsonString))
                    serverConfigModel = GsonFactory.getGson().fromJson(jsonString, ServerConfigModel.class);
            }catch (Throwable ex){
                ex.printStackTrace();
            }
        }
        // In the error-server debug mode, a fresh copy is returned instead of the cached model. It
        // takes the SSO URI from the real model and sets the listed endpoints to the loopback
        // host; unlisted fields keep the new object's defaults, and the cache is not changed.
        if(serverConfigModel != null && SharedPrefManager.getInstance(BaseApplication.Instance).isErrorServerConfigDebugMode()){
            ServerConfigModel tmpServerConfigModel = new ServerConfigModel();
            tmpServerConfigModel.setSsoUri(serverConfigModel.getSsoUri());
            tmpServerConfigModel.setAppApiUri(serverConfigModel.getAppApiUri());
            tmpServerConfigModel.setAndroidCheckUri("127.0.0.1");
            tmpServerConfigModel.setAndroidDownloadUri("127.0.0.1");
            tmpServerConfigModel.setAppApiUri("127.0.0.1");
            tmpServerConfigModel.setBlogUri("127.0.0.1");
            tmpServerConfigModel.setChattingUri("127.0.0.1");
            tmpServerConfigModel.setComwidgetsUri("127.0.0.1");
            tmpServerConfigModel.setConfigUri("127.0.0.1");
            tmpServerConfigModel.setCustomUri("127.0.0.1");
            tmpServerConfigModel.setDiskUri("127.0.0.1");
            tmpServerConfigModel.setEmbTcpUri("127.0.0.1");
            tmpServerConfigModel.setEmbWebSocketUri("127.0.0.1");
            tmpServerConfigModel.setHomepageUri("127.0.0.1");
            tmpServerConfigModel.setUamApiUri("127.0.0.1");
            tmpServerConfigModel.setUamUri("127.0.0.1");
            tmpServerConfigModel.setRtcUri("127.0.0.1");
            return tmpServerConfigModel;
        }

        return serverConfigModel;
    }

    public static void saveServerConfigModel(ServerConfigModel newValue) throws Throwable {
        SharedPreferences sp = BaseApplication.Instance.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String jsonString = GsonFactory.getGson().toJson(newValue);
        // commit writes synchronously, so the JSON is stored before the URLs are applied. If
        // trySetAutoCompile throws, the model is already saved and cached, but services are not
        // reinitialized and no broadcast is sent.
        sp.edit().putString(spKey_serverConfigModel, jsonString).commit();
        serverConfigModel = newValue;
        trySetAutoCompile();
        changeModuleServices();

        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_SERVER_CONFIG_CHANGED));
    }

    /**
     * 是否已初始化
     * @return
     */
    public static boolean isInited(){
        // True when the feature is off (empty config URL) or when a model is available from the
        // cache or preferences.
        return TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL) || getServerConfigModel() != null;
    }
    /***
     * 从远端获取各个应用服务地址
     * @throws Throwable
     */
    public static void loadRemote() throws Throwable {
        if(TextUtils.isEmpty(ATCompileUtil.SERVER_CONFIG_URL))
            return;
        // Takes the first result of the serverConfig request. A result without data raises
        // CustomException, and verify() runs before anything is stored.
        DataResult2<ServerConfigModel> dataResult = RxHelper.getNextFirstResult(CommonService.serverConfig());
        ServerConfigModel tmpServerConfigModel = dataResult.getData();
        if(tmpServerConfigModel == null)
            throw new CustomException("serverConfigModel empty!");
        tmpServerConfigModel.verify();
        saveServerConfigModel(tmpServerConfigModel);
    }
    public static void trySetAutoCompile() throws Throwable {
        // A stored non-empty URL replaces the current one before the model is read, because
        // getServerConfigModel returns null while that URL is empty.
        String url = getServerConfigUrl();
        if(!TextUtils.isEmpty(url)){
            ATCompileUtil.SERVER_CONFIG_URL = url;
        }

        ServerConfigModel serverConfigModel = getServerConfigModel();
        if(serverConfigModel != null) {
            // 修改前先备份地址，发生异常时回滚
            ServerUrlBackup serverUrlBackup = new ServerUrlBackup();
            serverUrlBackup.backup();

            try {
                ATCompileUtil.setCheckUpdateUrl(serverConfigModel.getAndroidCheckUri());
                ATCompileUtil.setAppDownloadUrl(serverConfigModel.getAndroidDownloadUri());
                ATCompileUtil.setUamUrl(serverConfigModel.getUamUri());
                ATCompileUtil.setUamApiUrl(serverConfigModel.getUamApiUri());
                ATCompileUtil.setFileStorageUrl(serverConfigModel.getStoreUri());
                ATCompileUtil.setBlogUrl(serverConfigModel.getBlogUri());
                ATCompileUtil.setEmbUri(serverConfigModel.getEmbTcpUri());
                ATCompileUtil.setEmbHttpUri(serverConfigModel.getEmbHttpUri());
                ATCompileUtil.setSsoUrl(serverConfigModel.getSsoUri());
                ATCompileUtil.setUnityTodoUrl(serverConfigModel.getToDoUri());
                ATCompileUtil.setLocationShareUrl(serverConfigModel.getLocationShareUri());
                ATCompileUtil.setInstrumentUri(serverConfigModel.getInstrumentUri());
                ATCompileUtil.setIndexUri(serverConfigModel.getIndexUri());
                ATCompileUtil.setSpecialUri(serverConfigModel.getSpecialUri());
                ATCompileUtil.setReplaceUris(serverConfigModel.getReplaceUris());

                // After the URLs change, the disk URL is reloaded and the EMB-config-changed
                // intent is sent through startService, limited to this app's package.
                EnterpriseUtil.reloadDiskUrl();

                Intent intent = new Intent(CommonStatic.ACTION_APNS_EMB_CONFIG_CHANGED);
                intent.setPackage(BaseApplication.Instance.getPackageName());
                BaseApplication.Instance.startService(intent);
            }catch (Throwable ex){
                ex.printStackTrace();
                //回滚
                serverUrlBackup.rollback();
                // Rethrowing stops saveServerConfigModel before it reinitializes services.
                throw ex;
            }
        }
    }
    public static void changeModuleServices(){
        // Every service client is reinitialized first. Then each module, AppContainer when
        // present, and the message client are notified of the change.
        CommonService.init();
        UamApiService.init();
        UnityTodoService.init();
        ConfigService.init();
        StoreBlockUploadService.init();

        for(IModule module : ModuleApiManager.getModules()){
            module.onServerConfigChanged();
        }
        if(AppContainer.instance != null)
            AppContainer.instance.reset();
        MessageService.getClient().onServerConfigChanged();
    }

    public static void onBaseUrlChanged(String oldValue, String newValue){
        LogPrint.debug("尝试切换地址：" + oldValue + " -> " + newValue);
        // Only the UAM and file storage URLs are switched, each only when it currently equals
        // oldValue. For example, A→B with UAM_URL=A and FILE_STORAGE_URL=C changes only UAM.
        // Services are reinitialized in every case.
        if(ATCompileUtil.UAM_URL.equals(oldValue)){
            ATCompileUtil.setUamUrl(newValue);
        }
        if(ATCompileUtil.FILE_STORAGE_URL.equals(oldValue)){
            ATCompileUtil.setFileStorageUrl(newValue);
        }
        changeModuleServices();
    }
}
