package com.quaviro.sled.http;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit access to the contact service on the UAM address: user search, users of an
 * organization, organizations, groups and their members, enterprise counts. Instance uses the
 * global client; InstanceLongTerm one with 60 s timeouts for the large organization pages.
 */
public class ContactService {
    public static IContactService Instance;
    public static IContactService InstanceLongTerm;

    static {
        init();
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IContactService.class);
        InstanceLongTerm = RetrofitRequestClient.createRetrofitBuilder(ATCompileUtil.UAM_URL)
                .client(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(IContactService.class);
    }

    /** The result's data, or a CustomException with the server's message when it failed. */
    private static <T> Function<DataResult<T>, T> data() {
        return new Function<DataResult<T>, T>() {
            @Override
            public T apply(DataResult<T> result) throws Exception {
                if (!result.isS())
                    throw new CustomException(result.getM());
                return result.getR();
            }
        };
    }

    public static Observable<DGroupModel> getGroupByGroupId(String groupId) {
        return Instance.getGroupById(groupId).map(ContactService.<DGroupModel>data());
    }

    public static Observable<List<DUserModel>> getUsersByIds(List<String> userIds) {
        return Instance.getUsersByIds(TextUtils.join(",", userIds)).map(ContactService.<List<DUserModel>>data());
    }

    public interface IContactService {
        /** Users whose name, account or phone contains q; scope 0 own company and friends, 1 all, 2 own company. */
        @GET("v1/users/search")
        Observable<DataResult<List<DUserModel>>> searchUsers(@Query("q") String q, @Query("page") int page, @Query("rows") int rows, @Query("scope") int scope);

        /** The same search below an organization node. */
        @GET("v1/users/search")
        Observable<DataResult2<List<DUserModel>>> searchUsersWithNodeId(@Query("nodeId") String nodeId, @Query("q") String q, @Query("page") int page, @Query("rows") int rows, @Query("scope") int scope);

        @GET("v1/organizations/users")
        Observable<DataResult<List<DUserModel>>> getUsersByOrgId(@Query("eCode") String eCode, @Query("q") String q, @Query("orgId") String orgId,
                                                                 @Query("page") int page, @Query("rows") int rows, @Query("scope") int scope);

        @GET("v1/manage/organizations/users")
        Observable<DataResult<List<DUserModel>>> getUsersByOrgIdForManage(@Query("q") String q, @Query("orgId") String orgId, @Query("page") int page,
                                                                          @Query("rows") int rows, @Query("withDisabled") boolean withDisabled, @Query("withSubOrgs") boolean withSubOrgs);

        @GET("v1/organizations/{orgId}")
        Observable<DataResult<DOrganizationModel>> getOrgById(@Path("orgId") String orgId, @Query("withCount") boolean withCount);

        @GET("v1/groups/{groupId}")
        Observable<DataResult<DGroupModel>> getGroupById(@Path("groupId") String groupId);

        @GET("v1/groups/{groupId}/users")
        Observable<DataResult<List<GroupUserModel>>> getGroupUsers(@Path("groupId") String groupId, @Query("q") String q, @Query("page") int page,
                                                                  @Query("rows") int rows, @Query("withAdmin") boolean withAdmin);

        @FormUrlEncoded
        @POST("v1/users/byids")
        Observable<DataResult<List<DUserModel>>> getUsersByIds(@Field("ids") String ids);

        /** Creates a group from the JSON (name, notes, type, isThirdGroup, users) and returns it. */
        @POST("v1/groups")
        Observable<DataResult<JsonObject>> createGroup(@Body JsonObject group);

        /** Changes the group's fields in the JSON and adds or removes members. */
        @POST("v1/groups/{groupId}")
        Observable<DataResult<JsonObject>> updateGroup(@Path("groupId") String groupId, @Body JsonObject group);

        @FormUrlEncoded
        @POST("v1/accounts/{accountId}/disturbing")
        Observable<DataResult<Object>> setAccountDisturbing(@Path("accountId") String accountId, @Field("msgReceiveType") int msgReceiveType);

        /** The users of the enterprise changed since the time (ms; 0 for all). */
        @GET("v1/users/sync")
        Observable<DataResult<List<DUserModel>>> syncUsers(@Query("lastUpdatedDate") long lastUpdatedDate);

        /** The departments of the enterprise changed since the time (ms; 0 for all). */
        @GET("v1/organizations/sync")
        Observable<DataResult<List<DOrganizationModel>>> syncOrganizations(@Query("lastUpdatedDate") long lastUpdatedDate);

        /** The groups the signed-in user is in. */
        @GET("v1/groups/my")
        Observable<DataResult<List<DGroupModel>>> getMyGroups();

        @GET("v1/accounts/{accountId}")
        Observable<DataResult<DAccountModel>> getAccountById(@Path("accountId") String accountId);

        @FormUrlEncoded
        @POST("v1/users/{userId}")
        Observable<DataResult<Object>> postUser(@Path("userId") String userId, @Field("name") String name, @Field("mobile") String mobile,
                                                @Field("email") String email, @Field("extendData") String extendData);

        @POST("v1/users/loginmark")
        Observable<DataResult<Object>> loginMark();

        /** Asks the user to be a friend, with a few words for them. */
        @FormUrlEncoded
        @POST("v1/friends/apply")
        Observable<DataResult<Object>> applyFriend(@Field("userId") String userId, @Field("content") String content);

        /** Accepts the user's friend request. */
        @FormUrlEncoded
        @POST("v1/friends/approve")
        Observable<DataResult<Object>> approveFriend(@Field("userId") String userId);

        /** Creates an enterprise with the signed-in user as its first member. */
        @FormUrlEncoded
        @POST("v1/enterprises")
        Observable<DataResult<Object>> createEnterprise(@Field("name") String name);

        /** Asks to join the enterprise of the code. */
        @POST("v1/enterprises/{eCode}/join")
        Observable<DataResult<Object>> joinEnterprise(@Path("eCode") String eCode);

        /** The user counts of the enterprise's organizations; a null eCode is the signed-in user's enterprise. */
        @GET("v1/enterprises/info")
        Observable<DataResult<JsonArray>> enterpriseInfo(@Query("eCode") String eCode, @Query("withUserCount") boolean withUserCount);
    }
}
