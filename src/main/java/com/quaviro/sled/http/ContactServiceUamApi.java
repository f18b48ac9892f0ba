/*
 * Exposes the UAM service's organization bulletin, do-not-disturb and group-apply endpoints as a
 * Retrofit interface bound to ATCompileUtil.UAM_API_URL, plus helpers that shape requests and
 * responses. The static Instance is created when the class loads, and init() can rebuild it. The
 * bulletin helpers take results synchronously through RxHelper.getNextFirstResult and throw on
 * failure. setOrganizationDisturbing and groupApply only build the request and return the
 * Observable for the caller to subscribe to.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.NoDisturbingModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.util.OObject;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class ContactServiceUamApi {
    /**
     * Shared service proxy used by every helper here; it is replaced wholesale when init() runs
     * again.
     */
    public static IContactServiceUamApi Instance;
    static {
        init();
    }

    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IContactServiceUamApi.class);
    }


    /**
     * Returns one page of bulletins converted to BulletinModel. When pageCursorResult is given,
     * the cursor from the response is written into it, so the caller can pass it back as
     * pageCursor to fetch the next page.
     */
    public static List<BulletinModel> getOrgBulletinList(String orgId, int pageSize, Object pageCursor, OObject<Object> pageCursorResult) throws Exception {
        DataResult2<List<JsonObject>> dataResult = RxHelper.getNextFirstResult(Instance.getOrgBulletinList(orgId, pageSize, pageCursor));
        List<JsonObject> datas = dataResult.getData();
        List<BulletinModel> bulletinModels = new ArrayList<>();
        // A null data list throws here, and the exception propagates to the caller.
        for(JsonObject bulletinJson: datas) {
            BulletinModel bulletinModel = convertOrgBulletinModel(bulletinJson);
            bulletinModels.add(bulletinModel);
        }
        if(pageCursorResult != null) {
            pageCursorResult.set(dataResult.getCursor());
        }
        return bulletinModels;
    }

    public static BulletinModel getOrgBulletin(String bulletinId) throws Exception {
        JsonObject bulletinJson = RxHelper.getNextFirstResult(Instance.getOrgBulletin(bulletinId)).getData();
        return convertOrgBulletinModel(bulletinJson);
    }

    /**
     * Gson fills the fields by name. The server's id and orgId keys are then copied into
     * bulletinId and groupId, so both keys must be present or get(...).getAsString() throws.
     */
    protected static BulletinModel convertOrgBulletinModel(JsonObject jsonModel){
        BulletinModel bulletinModel = GsonFactory.getGson().fromJson(jsonModel, BulletinModel.class);
        bulletinModel.setBulletinId(jsonModel.get("id").getAsString());
        bulletinModel.setGroupId(jsonModel.get("orgId").getAsString());
        return bulletinModel;
    }

    public static void createOrgBulletin(String orgId, BulletinModel bulletinModel, List<ResourceModel> resources) throws Exception {
        // This Gson serializes only fields named name, type, url, thumbnail, size or extension, at
        // every nesting level, so each ResourceModel is sent with just those properties.
        Gson resGson = new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    List<String> includeFields = Arrays.asList("name", "type", "url", "thumbnail", "size", "extension");
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return !includeFields.contains(f.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
        JsonObject bulletinToServer = new JsonObject();
        // The server key isImportant is taken from the model's isImportance flag.
        bulletinToServer.addProperty("isImportant", bulletinModel.isImportance());
        bulletinToServer.addProperty("title", bulletinModel.getTitle());
        bulletinToServer.addProperty("content", bulletinModel.getContent());
        // The resources are serialized to a JSON array string and parsed back, so they can be
        // added to the body as a JsonArray.
        JsonArray resourceArray = new JsonParser().parse(resGson.toJson(resources)).getAsJsonArray();
        bulletinToServer.add("resources", resourceArray);
        DataResult2<String> dataResult = RxHelper.getNextFirstResult(Instance.createOrgBulletin(orgId, bulletinToServer));
    }

    public static Observable<DataResult2<String>> setOrganizationDisturbing(String orgId, boolean isNoDisturbing) {
        // The boolean is sent as the form field msgReceiveType: true becomes 1 and false becomes
        // 0.
        return Instance.setOrganizationDisturbing(orgId, isNoDisturbing ? 1 : 0);
    }

    public static Observable<DataResult2<Object>> groupApply(String groupId, String content) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        return Instance.groupApply(groupId, body);
    }

    /**
     * Paths are relative to UAM_API_URL. The JSON endpoints set the content-type header explicitly
     * for their JsonObject bodies.
     */
    public interface IContactServiceUamApi {
        @GET("v1/org/{orgId}/bulletins")
        Observable<DataResult2<List<JsonObject>>> getOrgBulletinList(@Path("orgId") String orgId, @Query("limit") int pageSize, @Query("cursor") Object pageCursor);
        @GET("v1/org/bulletins/{bulletinId}")
        Observable<DataResult2<JsonObject>> getOrgBulletin(@Path("bulletinId") String bulletinId);
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        @POST("v1/org/{orgId}/bulletins/create")
        Observable<DataResult2<String>> createOrgBulletin(@Path("orgId") String orgId, @Body JsonObject bulletinToServer);
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        @POST("v1/org/bulletins/{bulletinId}/update")
        Observable<DataResult2<String>> updateOrgBulletin(@Path("bulletinId") String bulletinId, @Body JsonObject bulletinToServer);
        @POST("v1/org/bulletins/{bulletinId}/delete")
        Observable<DataResult2<String>> deleteOrgBulletin(@Path("bulletinId") String bulletinId);
        @POST("v1/org/bulletins/{bulletinId}/important")
        Observable<DataResult2<String>> setOrgBulletinImportant(@Path("bulletinId") String bulletinId);
        @POST("v1/org/bulletins/{bulletinId}/unimportant")
        Observable<DataResult2<String>> setOrgBulletinUnImportant(@Path("bulletinId") String bulletinId);

        @GET("v1/nodisturbing/list")
        Observable<DataResult2<List<NoDisturbingModel>>> noDisturbingList(@Query("lastUpdatedDate") long lastUpdatedDate);
        /**
         * This form-encoded call also carries the okhttpAutoRetry header for the HTTP client.
         */
        @FormUrlEncoded
        @Headers({ "okhttpAutoRetry:1" })
        @POST("v1/nodisturbing/set")
        Observable<DataResult2<Object>> noDisturbingSet(@Field("instanceId")String instanceId, @Field("notifySetting")String settings);

        @FormUrlEncoded
        @POST("v1/organizations/{orgId}/disturbing")
        Observable<DataResult2<String>> setOrganizationDisturbing(@Path("orgId") String orgId, @Field("msgReceiveType") int noDisturbing);

        @Headers({"Content-Type:application/json;charset=UTF-8"})
        @POST("v2/groups/{groupId}/apply")
        Observable<DataResult2<Object>> groupApply(@Path("groupId") String groupId, @Body JsonObject postBody);

    }
}
