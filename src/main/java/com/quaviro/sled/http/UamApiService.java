/*
 * Exposes the UAM REST API as a Retrofit interface plus static helpers that build request bodies
 * and supply default callbacks. A static initializer calls init, which creates the shared Instance
 * proxy against the build-time UAM_API_URL; every helper goes through that one field. The favorite
 * add and delete helpers subscribe on the IO scheduler themselves and keep no Disposable.
 * queryUnityCollectionList and devicesBind return their Observable unsubscribed for the caller to
 * schedule.
 */
package com.quaviro.sled.http;

import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.httpclient.TimeDataResult;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.LabelModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.appmarket.PartTimeEnterprisesModel;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.ArrayUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class UamApiService {
    /**
     * Public and reassignable: init replaces it, and the helpers read it on each call, so a
     * rebuilt proxy is used by later requests.
     */
    public static IUamApiService Instance;
    static {
        init();
    }

    /**
     * Paths are relative to UAM_API_URL. Retrofit leaves out query parameters whose value is null,
     * so the Integer, Long and String query parameters here can be passed as null to omit them.
     */
    public interface IUamApiService {
        @GET("v1/labels")
        Observable<DataResult2<List<LabelModel>>> getLabelList(@Query("type") Integer type, @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/enterprises/region")
        Observable<DataResult2<List<RegionEnterprisesModel>>> getRegionEnterprises();

        /**
         * Form-encoded: groupId and isOverride travel as form fields, not as JSON.
         */
        @FormUrlEncoded
        @POST("v1/groups/joincode")
        Observable<DataResult2<JsonObject>> getJoinCodeByGroupId(@Field("groupId") String groupId, @Field("isOverride") boolean isOverride);

        @GET("v1/groups/joincode/{joincode}")
        Observable<DataResult2<DGroupModel>> getGroupByJoinCode(@Path("joincode") String joincode);

        @GET("v2/organizations/{orgId}/suborgs")
        Observable<DataResult2<List<DOrganizationModel>>> getSubOrgs(@Path("orgId") String orgId, @Query("eCode") String eCode, @Query("limit") int limit, @Query("offset") int offset);

        @GET("v1/enterprises/parttime")
        Observable<DataResult2<List<PartTimeEnterprisesModel>>> getParttimeEnterprises();

        /**
         * members is sent as the raw JSON body; its shape is entirely up to the caller.
         */
        @POST("v2/groups/{groupId}/members/apply")
        Observable<DataResult2<String>> applyAddGroupMembers(@Path("groupId") String groupId, @Body JsonObject members);

        @GET("v1/groups/robot")
        Observable<DataResult2<JsonObject>> getGroupRobot(@Query("robotId") String robotId);

        /**
         * Both silent toggles are bodyless POSTs carrying only the group id in the path, and they
         * return the raw DataResult2 without a type argument.
         */
        @POST("v1/groups/{groupId}/silent")
        Observable<DataResult2> setGroupsSilent(@Path("groupId") String groupId);

        @POST("v1/groups/{groupId}/silent/cancel")
        Observable<DataResult2> cancelGroupsSilent(@Path("groupId") String groupId);

        /**
         * The member-list variants that carry a JsonObject body declare the JSON content type
         * explicitly.
         */
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/unsilent/members")
        Observable<DataResult2> setGroupsUnsilentMembers(@Path("groupId") String groupId, @Body JsonObject members);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/unsilent/members/remove")
        Observable<DataResult2> cancelGroupsUnsilentMembers(@Path("groupId") String groupId, @Body JsonObject members);

        @GET("v1/groups/{groupId}/unsilent/members")
        Observable<DataResult2> getGroupsUnsilentMembers(@Path("groupId") String groupId);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/silent/members")
        Observable<DataResult2> setGroupsMembersSilent(@Path("groupId") String groupId, @Body JsonObject members);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/silent/members/remove")
        Observable<DataResult2> cancelGroupsMembersSilent(@Path("groupId") String groupId, @Body JsonObject members);

        @GET("v1/groups/{groupId}/silent/members")
        Observable<DataResult2> getGroupsSilentMembers(@Path("groupId") String groupId);

        @GET("v1/projects/{projectId}/members")
        Observable<DataResult2<List<JsonObject>>> getMembersByProjectId(@Path("projectId") String projectId, @Query("name") String name, @Query("offset") Integer offset, @Query("limit") Integer limit);

        /**
         * okhttpAutoRetry is a custom request header that appears only on the favorite add and
         * delete calls.
         */
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        @POST("v1/favorites")
        Observable<DataResult2<Object>> addUnityCollection(@Body JsonObject unityCollectionModel);

        @DELETE("v1/favorites/{itemId}")
        @Headers("okhttpAutoRetry:1")
        Observable<DataResult2<Object>> deleteUnityCollection(@Path("itemId") String itemId);

        /**
         * contentTypes is the comma-separated list built by queryUnityCollectionList.
         */
        @GET("v1/favorites")
        Observable<DataResult2<List<UnityCollectionModel>>> queryUnityCollectionList(@Query("cursor") Long cursor, @Query("limit") int limit, @Query("contentTypes") String contentTypes, @Query("keyword") String keyword);

        /**
         * This is the one endpoint wrapped in TimeDataResult instead of DataResult2.
         */
        @GET("v1/emo/package/details")
        Observable<TimeDataResult<List<JsonObject>>> getEmojiPackageDetails(@Query("lastUpdatedDate") Long lastUpdatedDate);

        @GET("v1/devices/{deviceid}/status")
        Observable<DataResult2<JsonObject>> getDeviceStatus(@Path("deviceid") String deviceid);

        @POST("v1/devices/bind")
        Observable<DataResult2<String>> devicesBind(@Body JsonObject param);

        @Headers("Content-Type:application/json")
        @POST("v1/users/blacklist")
        Observable<DataResult2> addUsersBlacklist(@Query("blackUserId") String userId);

        @Headers("Content-Type:application/json")
        @POST("v1/users/blacklist/remove")
        Observable<DataResult2> removeUsersBlacklist(@Query("blackUserId") String userId);

        @GET("v1/users/blacklists")
        @Headers("Content-Type:application/json")
        Observable<DataResult2<List<DUsersBlackListModel>>> getUsersBlacklist(@Query("limit") Integer limit, @Query("offset") Integer offset);
    }

    /**
     * Builds the proxy through the shared RetrofitRequestClient; calling it again replaces
     * Instance for all later calls.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IUamApiService.class);
    }

    /**
     * Uses the default success toast and an empty error handler.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel, EmptyNextAction<DataResult2<Object>> nextAction)
    {
        addUnityCollection(unityCollectionModel, nextAction, null);
    }

    /**
     * A null nextAction gets a default that runs the base accept and then posts the
     * favorite_success toast. Passing any nextAction replaces that default, so a caller-supplied
     * action shows no toast unless it posts one itself.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel, EmptyNextAction<DataResult2<Object>> nextAction, EmptyThrowableAction throwableAction)
    {
        if(nextAction == null)
            nextAction = new EmptyNextAction<DataResult2<Object>>()
            {
                @Override
                public void accept(DataResult2<Object> objectDataResult2) throws Exception {
                    super.accept(objectDataResult2);
                    // No observeOn is applied, so this runs on the IO thread the request used.
                    BaseApplication.Instance.postToast(R.string.favorite_success,Toast.LENGTH_SHORT);
                }
            };
        if(throwableAction == null )
            throwableAction = new EmptyThrowableAction<>();
        // Called before the fields are copied, so any changes it makes to the model are included
        // in the request body.
        unityCollectionModel.refreshByCollectionContent();
        // Only these eight fields are sent; a null value is written as a JSON null.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemId",unityCollectionModel.getItemId());
        jsonObject.addProperty("sourceId",unityCollectionModel.getSourceId());
        jsonObject.addProperty("sourceType",unityCollectionModel.getSourceType());
        jsonObject.addProperty("sourceName",unityCollectionModel.getSourceName());
        jsonObject.addProperty("sourceDisplayName",unityCollectionModel.getSourceDisplayName());
        jsonObject.addProperty("contentType",unityCollectionModel.getContentType());
        jsonObject.addProperty("content",unityCollectionModel.getContent());
        jsonObject.addProperty("keyword",unityCollectionModel.getKeyword());

        // The returned Disposable is not kept, and the request runs to completion in the
        // background.
        Instance.addUnityCollection(jsonObject)
                .subscribeOn(Schedulers.io())
                .subscribe(nextAction, throwableAction);
    }

    /**
     * Delegates with a null nextAction, which ends in the toast default.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel)
    {
        addUnityCollection(unityCollectionModel, null);
    }

    /**
     * Uses empty handlers, so neither success nor failure is reported.
     */
    public static void deleteUnityCollection(String itemId)
    {
        Instance.deleteUnityCollection(itemId)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
    }

    /**
     * Null handlers are replaced with empty ones; unlike add, the default success action posts no
     * toast.
     */
    public static void deleteUnityCollection(String itemId, EmptyNextAction<DataResult2<Object>> nextAction, EmptyThrowableAction throwableAction)
    {
        if(nextAction == null)
            nextAction = new EmptyNextAction<>();
        if(throwableAction == null )
            throwableAction = new EmptyThrowableAction<>();

        Instance.deleteUnityCollection(itemId)
                .subscribeOn(Schedulers.io())
                .subscribe(nextAction, throwableAction);
    }

    /**
     * Joins the content types with commas, so {1, 3} becomes 1,3. A null or empty array leaves
     * contentTypes null, which drops the filter from the query.
     */
    public static Observable<DataResult2<List<UnityCollectionModel>>> queryUnityCollectionList(Long cursor, int limit, Integer[] collectionContentType, String keyword)
    {
        String contentTypes = null;
        if(!ArrayUtils.isEmpty(collectionContentType))
        {
            contentTypes = ArrayUtil.join(Arrays.asList(collectionContentType), ",");
        }
        // Returned unsubscribed; the caller chooses schedulers and subscribes.
        return Instance.queryUnityCollectionList(cursor, limit, contentTypes, keyword);
    }

    /**
     * Packs the four device values into a JSON body, where a null argument becomes a JSON null,
     * and returns the Observable unsubscribed.
     */
    public static Observable<DataResult2<String>> devicesBind(String deviceId, String deviceIMEI, String deviceType, String osVersion) {
        JsonObject param = new JsonObject();
        param.addProperty("deviceId", deviceId);
        param.addProperty("deviceIMEI", deviceIMEI);
        param.addProperty("deviceType", deviceType);
        param.addProperty("osVersion", osVersion);
        return Instance.devicesBind(param);
    }
}
