/*
 * Declares the administrator's REST calls as a Retrofit interface, with paths relative to the UAM
 * base address. getInstance asks RetrofitRequestClient for an implementation at
 * ATCompileUtil.UAM_API_URL on every call, so callers use the result directly. Each call returns
 * an Observable of DataResult2 that does nothing until subscribed; callers choose the schedulers.
 */
package com.quaviro.enterprisemanage;

import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The enterprise administrator's calls on the UAM address: add and change departments and
 * employees, and the employees invited so far.
 */
public class EnterpriseManageService {

    public interface IEnterpriseManageService {
        @POST("v1/manage/organizations")
        Observable<DataResult2<JsonObject>> addOrganization(@Body JsonObject organization);

        /**
         * Updates are POSTed to the item's own path, and the body is the form's JSON object.
         */
        @POST("v1/manage/organizations/{orgId}")
        Observable<DataResult2<JsonObject>> updateOrganization(@Path("orgId") String orgId, @Body JsonObject organization);

        /**
         * The response data is not typed, so callers get only success or failure and the message.
         */
        @DELETE("v1/manage/organizations/{orgId}")
        Observable<DataResult2<Object>> deleteOrganization(@Path("orgId") String orgId);

        @POST("v1/manage/users")
        Observable<DataResult2<JsonObject>> addUser(@Body JsonObject user);

        /**
         * userId fills the path segment; the body carries the edited name and mobile.
         */
        @POST("v1/manage/users/{userId}")
        Observable<DataResult2<JsonObject>> updateUser(@Path("userId") String userId, @Body JsonObject user);

        @GET("v1/manage/invites")
        Observable<DataResult2<List<JsonObject>>> getInviteHistory();
    }

    public static IEnterpriseManageService getInstance() {
        return RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IEnterpriseManageService.class);
    }
}
