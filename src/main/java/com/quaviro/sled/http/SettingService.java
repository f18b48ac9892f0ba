package com.quaviro.sled.http;

import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BusinessConfigsModel;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Holds the Retrofit proxy of the settings module's server (the user account server) in the
 * static Instance; init rebuilds it for the current UAM_API_URL, as the module does when the
 * server configuration changes.
 */
public class SettingService {
    public static ISettingService Instance;

    public interface ISettingService {
        /** The business settings of the user's enterprise, one code and value each. */
        @GET("v1/businessconfigs")
        Observable<DataResult2<List<BusinessConfigsModel>>> getBusinessConfigs();

        /** The devices bound to the signed-in user (deviceId, deviceName, deviceType, ...). */
        @GET("v1/devices")
        Observable<DataResult2<List<JsonObject>>> getBindDevices();

        @POST("v1/devices/{deviceId}/unbind")
        Observable<DataResult2<Object>> unbindDevice(@Path("deviceId") String deviceId);
    }

    public static void init() {
        Instance = ATCompileUtil.UAM_API_URL == null ? null
                : RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, ISettingService.class);
    }
}
