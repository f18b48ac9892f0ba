package com.quaviro.sled.http;

import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Static Retrofit access to the drive's client configuration on the disk address. init() builds
 * the service anew, as the disk address changes.
 */
public class DiskService {
    public static IDiskService Instance;

    static {
        init();
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.DISK_URL, IDiskService.class);
    }

    /** Whether users of these enterprises see the same drive as the current user. */
    public static Observable<DataResult<Boolean>> checkIsSameDiskConfig(List<String> eCodes) {
        return Instance.checkIsSameDiskConfig(android.text.TextUtils.join(",", eCodes));
    }

    /** The current user's drive permissions, as JSON. */
    public static Observable<JSONObject> getPersonalPermissionsObservable() {
        return Instance.getPersonalPermissions().map(new Function<JsonObject, JSONObject>() {
            @Override
            public JSONObject apply(JsonObject value) throws Exception {
                return new JSONObject(value.toString());
            }
        });
    }

    public interface IDiskService {
        @FormUrlEncoded
        @POST("openapi/config/sameDiskConfig")
        Observable<DataResult<Boolean>> checkIsSameDiskConfig(@Field("eCodes") String eCodes);

        @GET("openapi/permissions/personal")
        Observable<JsonObject> getPersonalPermissions();
    }
}
