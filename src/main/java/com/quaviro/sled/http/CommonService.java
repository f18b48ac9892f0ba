package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.EnterpriseVersionModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Holds the Retrofit proxy for the common UAM services in the static Instance: the server
 * config (a full URL of its own), user settings and the enterprise versions.
 */
public class CommonService {
    public static ICommonService Instance;
    static {
        init();
    }

    public interface ICommonService {
        @GET
        Observable<DataResult2<ServerConfigModel>> serverConfig(@Url String url);

        @FormUrlEncoded
        @POST("odata/setUserSetts?$format=json")
        Observable<JsonObject> setUserSetts(@Field("settType") String dataType, @Field("settKey") String dataKey, @Field("settValue") String dataValue);

        @GET("v1/enterprises/versions")
        Observable<DataResult2<List<EnterpriseVersionModel>>> enterpriseGetEptVersions();
    }

    /**
     * Calling this again replaces Instance with a client built from the current UAM_URL.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, ICommonService.class);
    }

    public static String getServerConfigPath() {
        return ATCompileUtil.SERVER_CONFIG_URL;
    }

    public static Observable<DataResult2<ServerConfigModel>> serverConfig() {
        return serverConfig(getServerConfigPath());
    }

    /** The config URL is registered first, so the client's config check lets its request pass. */
    public static Observable<DataResult2<ServerConfigModel>> serverConfig(String url) {
        CMOkHttpClientFactory.putServerConfigUrl(url);
        return Instance.serverConfig(url);
    }
}
