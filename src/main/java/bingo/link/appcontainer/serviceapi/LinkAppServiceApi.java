/*
 * Implements the remote app service on top of the platform's module app API, where each requested
 * code packs an eCode together with an app code. getApps splits the codes, queries the app API
 * with two index-aligned lists, then restores each app's eCode on the returned models. downloadApp
 * fetches the package from the app model's stored download URL.
 */
package bingo.link.appcontainer.serviceapi;

import bingo.link.appcontainer.db.AppModelImpl;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;

import rx.extension.RxHelper;

public class LinkAppServiceApi implements IRemoteAppServiceApi {

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable {
        // Assumes the model is an AppModelImpl; any other IAppModel fails with ClassCastException.
        // The stored URL is resolved to a full file URL before the request.
        String url = HttpRequestClient.getFileUrl(((AppModelImpl)appModel).getAppModel().getDownloadUrl());
        okhttp3.Response response = CMOkHttpClientFactory
                .getGlobalOkHttpClient()
                .newCall(new Request
                        .Builder()
                        .url(url)
                        .header("okhttpNonContentType", "1")
                        .build())
                .execute();
        if(!response.isSuccessful()) {
            // The response is closed before throwing so its connection is released.
            response.close();
            throw new Exception("response error -> " + response.code() + ":" + response.toString());
        }
        return response.body();
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable {
        List<String> eCodeList = new ArrayList<>();
        List<String> appCodeList = new ArrayList<>();
        for(String code : codes){
            String eCode;
            String appCode;
            // array[0] is the eCode and array[1] is the app code.
            String[] array = AppModelImpl.unWrapECodeAndAppCode(code);
            eCode = array[0];
            appCode = array[1];

            // A duplicate app code keeps one slot and takes the last eCode seen. For example,
            // (e1,A), (e2,A), (e3,B) give appCodeList [A,B] and eCodeList [e2,e3].
            int idx = appCodeList.indexOf(appCode);
            if(idx == -1) {
                eCodeList.add(eCode);
                appCodeList.add(appCode);
            }else{
                eCodeList.set(idx, eCode);
            }
        }
        // Only the first emitted result is used.
        List<AppModel> appList = RxHelper.getNextFirstResult(ModuleApiManager.getAppApi().getApps(eCodeList, appCodeList)).getData();
        List<IAppModel> result = new ArrayList<>();
        for(AppModel app : appList) {
            // An app whose code was not in the request keeps the eCode the API returned.
            int idx = appCodeList.indexOf(app.getCode());
            if(idx != -1){
                String eCode = eCodeList.get(idx);
                app.seteCode(eCode);
            }
            result.add(new AppModelImpl(app));
        }
        return result;
    }

    @Override
    public PluginModel getPluginInfo(String code, String deployCode) throws Throwable {
        return null;
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        return null;
    }
}
