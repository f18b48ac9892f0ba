/*
 * Reads, creates and updates group bulletins through a Retrofit service on the UAM API address.
 * Each public method takes the first result of the service call through RxHelper, then check turns
 * a DataResult2 that is not a success into a DataResult2Exception. getBulletin copies the JSON
 * fields it finds into a BulletinModel, and saveBulletin picks the create or update call depending
 * on whether the model already has a bulletin id.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.rx.DataResult2Exception;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.extension.RxHelper;

/**
 * A group's bulletins on the UAM API, laid out as ContactServiceUamApi lays out an organization's.
 * Every call blocks and throws on failure.
 */
public class GroupBulletinService {
    public static IGroupBulletinService Instance;
    static {
        init();
    }

    /**
     * Runs from the static block when the class loads; a later call replaces Instance with a
     * service built on the current UAM_API_URL.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IGroupBulletinService.class);
    }

    public static BulletinModel getBulletin(String bulletinId) throws Exception {
        // The answer is a DataResult2 whose data is the bulletin's JSON object; the model gets the
        // requested id, not an id read from the JSON.
        JsonObject json = check(RxHelper.getNextFirstResult(Instance.getBulletin(bulletinId))).getData();
        BulletinModel model = new BulletinModel();
        model.setBulletinId(bulletinId);
        // Each text field is optional, so a missing groupId, title or content leaves that value
        // null in the model.
        model.setGroupId(json.has("groupId") ? json.get("groupId").getAsString() : null);
        model.setTitle(json.has("title") ? json.get("title").getAsString() : null);
        model.setContent(json.has("content") ? json.get("content").getAsString() : null);
        // A missing isImportant counts as not important; the && keeps getAsBoolean from running
        // when the field is absent.
        model.setImportance(json.has("isImportant") && json.get("isImportant").getAsBoolean());
        return model;
    }

    /** Creates the bulletin in the group, or updates it when it has a bulletinId. */
    public static void saveBulletin(String groupId, BulletinModel model) throws Exception {
        // The same body of isImportant, title and content serves both paths; the group id is used
        // only to create and the bulletin id only to update.
        JsonObject body = new JsonObject();
        body.addProperty("isImportant", model.isImportance());
        body.addProperty("title", model.getTitle());
        body.addProperty("content", model.getContent());
        // Example: a model with no bulletinId posts to v1/groups/{groupId}/bulletins/create, and
        // one with id "b1" posts to v1/groups/bulletins/b1/update. The String data returned is
        // checked but not kept, so the model gets no id after a create.
        if (model.getBulletinId() == null)
            check(RxHelper.getNextFirstResult(Instance.createBulletin(groupId, body)));
        else
            check(RxHelper.getNextFirstResult(Instance.updateBulletin(model.getBulletinId(), body)));
    }

    /** A refusal of the server is thrown as a failure, with its message. */
    private static <T> DataResult2<T> check(DataResult2<T> result) throws DataResult2Exception {
        // On success the result is returned unchanged so callers can chain getData().
        if (!result.isSuccess())
            throw new DataResult2Exception(result);
        return result;
    }

    public interface IGroupBulletinService {
        @GET("v1/groups/bulletins/{bulletinId}")
        Observable<DataResult2<JsonObject>> getBulletin(@Path("bulletinId") String bulletinId);
        /**
         * The header marks the JsonObject body as UTF-8 JSON for both write calls.
         */
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        @POST("v1/groups/{groupId}/bulletins/create")
        Observable<DataResult2<String>> createBulletin(@Path("groupId") String groupId, @Body JsonObject body);
        @Headers({"Content-Type:application/json;charset=UTF-8"})
        @POST("v1/groups/bulletins/{bulletinId}/update")
        Observable<DataResult2<String>> updateBulletin(@Path("bulletinId") String bulletinId, @Body JsonObject body);
    }
}
