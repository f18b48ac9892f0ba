/*
 * Implements the remote app service against a JSON HTTP API defined with Retrofit. Metadata
 * lookups (app list, plugin info) block through RxHelper.runSync, while downloads return the raw
 * ResponseBody stream for the caller to consume. Each download uses a URL carried on the model
 * when one is present and otherwise asks the API's download endpoint by code. A successful app
 * download triggers a fire-and-forget log call on the IO scheduler, and plugin downloads write no
 * log. The nested IService interface declares every endpoint, relative to the app API URI that is
 * read from the server config when the instance is created.
 */
package bingo.link.appcontainer.serviceapi;

import android.text.TextUtils;

import com.quaviro.app.IAppModel;
import com.quaviro.app.remote.IRemoteAppServiceApi;
import com.quaviro.db.DefaultAppModelImpl;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.utils.http.OkHttpClientFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.extensions.RxHelper;

public class AppServiceApiV2 implements IRemoteAppServiceApi {

    /**
     * The app API URI is read once, when this instance is constructed.
     */
    private IService service = RetrofitRequestClient.getInstance().createService(ServerConfigManager.getServerConfigModel().getAppApiUri(), IService.class);

    @Override
    public List<IAppModel> getApps(List<String> codes) throws Throwable {

        // Sends the codes as {"codes": [...]}. An empty list yields an empty array, and a null
        // list throws NullPointerException in the loop.
        JsonObject paramData = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        for(String code : codes)
            jsonArray.add(code);
        paramData.add("codes", jsonArray);
        // The result is copied into a new ArrayList so it can be returned as List<IAppModel>
        // instead of the service's List<DefaultAppModelImpl>.
        return new ArrayList<>(RxHelper.runSync(service.getApps(paramData)));
    }

    @Override
    public ResponseBody downloadApp(IAppModel appModel) throws Throwable {
        // Only DefaultAppModelImpl carries a direct download URL. For any other model type, url
        // stays null and the API endpoint is used.
        String url = null;
        if(appModel instanceof DefaultAppModelImpl)
            url = ((DefaultAppModelImpl) appModel).getDownloadUrl();

        ResponseBody result;
        if(TextUtils.isEmpty(url)) {
            Call<ResponseBody> call = service.downloadApp(appModel.getCode());
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                // On failure, the HTTP status and error body text are folded into the message, for
                // example code:404,resp:<body>.
                String errBody = response.errorBody().string();
                throw new Exception(String.format("code:%s,resp:%s", response.code(), errBody));
            }

            result = response.body();
        }else{
            // A direct URL is fetched with the shared OkHttp client instead of the Retrofit
            // service. Connection: close asks that the connection not be kept for reuse after the
            // download.
            okhttp3.Response response = OkHttpClientFactory
                    .getInstance()
                    .getGlobalOkHttpClient()
                    .newCall(new Request.Builder()
                            .header("Connection", "close")
                            .url(url).build()).execute();
            if (!response.isSuccessful()) {
                String errBody = response.body().string();
                throw new Exception(String.format("code:%s,resp:%s", response.code(), errBody));
            }

            // The body is returned unread, and the caller is responsible for reading and closing
            // it.
            result = response.body();
        }


        // This is reached only after a successful response. The log runs asynchronously, so its
        // failure cannot affect the returned body.
        writeDownloadLogAsync(appModel.getCode());
        return result;
    }

    /**
     * Posts an operation record with a fresh UUID and the current time in milliseconds, using
     * operateType 1 for downloads. The empty error handler swallows any failure, so a lost log
     * goes unnoticed.
     */
    protected void writeDownloadLogAsync(String appCode){
        Observable.create(e -> {
            JsonObject paramData = new JsonObject();
            paramData.addProperty("code", appCode);
            paramData.addProperty("operateId", UUID.randomUUID().toString());
            paramData.addProperty("operateTime", System.currentTimeMillis());
            paramData.addProperty("operateType", 1);
            ResponseBody logBody = service.writeLog(paramData).execute().body();
            // The log response is closed to release its connection, and its content is ignored.
            if (logBody != null) logBody.close();
            e.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(o -> {}, t -> {});
    }

    /**
     * Works like the download log but sends operateType 3. It is called from
     * MainAppServiceApi.writeOpenAppLog.
     */
    protected void writeOpenAppLogAsync(String appCode){
        Observable.create(e -> {
            JsonObject paramData = new JsonObject();
            paramData.addProperty("code", appCode);
            paramData.addProperty("operateId", UUID.randomUUID().toString());
            paramData.addProperty("operateTime", System.currentTimeMillis());
            paramData.addProperty("operateType", 3);
            ResponseBody logBody = service.writeLog(paramData).execute().body();
            if (logBody != null) logBody.close();
            e.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(o -> {}, t -> {});
    }

    @Override
    public PluginModel getPluginInfo(String code, String deployCode) throws Throwable {
        // Blocks the calling thread until the Observable emits. deployCode is sent as the
        // versionCode query parameter.
        return RxHelper.runSync(service.getPluginInfo(code, deployCode));
    }

    @Override
    public ResponseBody downloadPlugin(PluginModel pluginModel) throws Throwable {
        // Unlike downloadApp, the URL comes straight from the plugin model, and a failure's
        // exception carries only the body text.
        String url = pluginModel.getDownloadUrl();
        ResponseBody result;
        if(TextUtils.isEmpty(url)) {
            Call<ResponseBody> call = service.downloadPlugin(pluginModel.getCode(), pluginModel.getVersionCode());
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                String errBody = response.errorBody().string();
                throw new Exception(errBody);
            }

            result = response.body();
        }else{
            okhttp3.Response response = OkHttpClientFactory
                    .getInstance()
                    .getGlobalOkHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                String errBody = response.body().string();
                throw new Exception(errBody);
            }

            result = response.body();
        }

        return result;
    }

    /**
     * Observable returns are consumed through RxHelper.runSync. Call returns are executed
     * directly, so the raw status code and error body stay available.
     */
    interface IService{
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("apps/info")
        Observable<List<DefaultAppModelImpl>> getApps(@Body JsonObject paramData);

        @GET("apps/download")
        Call<ResponseBody> downloadApp(@Query("code") String code);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("apps/logs")
        Call<ResponseBody> writeLog(@Body JsonObject paramData);

        @GET("plugins/info")
        Observable<PluginModel> getPluginInfo(@Query("code") String code, @Query("versionCode") String versionCode);

        @GET("plugins/download")
        Call<ResponseBody> downloadPlugin(@Query("code") String code, @Query("versionCode") String versionCode);
    }
}
