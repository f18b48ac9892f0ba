/*
 * Delegates every remote app service call to one implementation chosen in the constructor from the
 * compile-time APP_SERVICE_API_TYPE setting: AppServiceApiV2 for V2, and LinkAppServiceApi for any
 * other value.
 */
package bingo.link.appcontainer.serviceapi;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.List;

import okhttp3.ResponseBody;

public class MainAppServiceApi implements IRemoteAppServiceApi {

    protected IRemoteAppServiceApi appServiceApi;

    public MainAppServiceApi(){
        switch(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE){
            case V2:
                appServiceApi = new AppServiceApiV2();
                break;
            default:
                appServiceApi = new LinkAppServiceApi();
                break;
        }
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable {
        return appServiceApi.downloadApp(appModel);
    }

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable {
        return appServiceApi.getApps(codes);
    }

    @Override
    public PluginModel getPluginInfo(String code, String deployCode) throws Throwable {
        return appServiceApi.getPluginInfo(code, deployCode);
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        return appServiceApi.downloadPlugin(pluginModel);
    }

    public void writeOpenAppLog(String ECode, String appCode) {
        // Open-app logging exists only for V2. The cast holds because the constructor created an
        // AppServiceApiV2 under the same condition. ECode is not used, and for any other type the
        // call does nothing.
        if(ATCompileUtil.ATApp.APP_SERVICE_API_TYPE == ATCompileUtil.AppServiceApiType.V2){
            AppServiceApiV2 api = (AppServiceApiV2)appServiceApi;
            api.writeOpenAppLogAsync(appCode);
        }
    }
}
