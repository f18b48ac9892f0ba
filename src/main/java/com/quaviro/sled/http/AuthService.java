/*
 * Holds a Retrofit client for the account endpoints at the fixed UAM_URL base; it is created when
 * the class loads and rebuilt on each init call. The interface covers registration, password reset
 * by mobile or by email, SMS login request and verify calls, and fetching a simulated account.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class AuthService {
    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IAuthService.class);
    }

    static {
        init();
    }

    /**
     * Public and static. Each init call replaces it, and references taken earlier keep the old
     * client.
     */
    public static IAuthService Instance;

    public interface IAuthService{
        @FormUrlEncoded
        @POST("api/user/register")
        Observable<DataResult<Object>> userRegister(@Field("name") String name, @Field("mobile") String mobile,
                                                    @Field("password") String password);

        @FormUrlEncoded
        @POST("api/user/resetPsw")
        Observable<DataResult<Object>> resetPsw(@Field("idCode") String idCode, @Field("mobile") String mobile,
                                                @Field("password") String password);

        @POST("api/user/sms/login")
        Observable<DataResult<Object>> smsLoginRequest();

        @FormUrlEncoded
        @POST("api/user/sms/login/verify")
        Observable<DataResult<Object>> smsLoginVerify(@Field("code")String code);

        /**
         * This is the only call in the interface that sends the skipAuthorization:1 header.
         */
        @FormUrlEncoded
        @Headers({"skipAuthorization:1"})
        @POST("api/account/retrieve/by/email")
        Observable<DataResult<Object>> resetPwdByEmail(@Field("loginId") String loginId, @Field("email") String email);

        @GET("api/simulate/getSimulateAccount")
        Observable<DataResult<JsonObject>> getSimulateAccount();
    }
}
