package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.SystemConfigModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

/**
 * Holds the Retrofit proxy for the UAM configuration services in the static Instance; init
 * rebuilds it for the current UAM_API_URL.
 */
public class ConfigService {
    public static IConfigService Instance;

    public interface IConfigService {
        /** The system settings the server gives every client (code, name, value). */
        @GET("v1/systemconfigs")
        Observable<DataResult2<List<SystemConfigModel>>> getSystemConfigs();
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IConfigService.class);
    }
}
