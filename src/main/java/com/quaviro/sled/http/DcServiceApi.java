/*
 * Builds a Retrofit proxy for the app-service endpoints at the configured appApiUri and offers
 * helpers that fill in fixed query values. getServiceList converts raw JSON entries into
 * ServiceModel objects, reusing existing instances where the id lookup finds one. The other
 * helpers return the typed responses untouched. Instance is set when the class loads and again on
 * each init() call, but only when the config has a non-empty URI, so it can stay null.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.appmarket.OuterServiceModel;
import com.quaviro.sled.model.appmarket.PartTimeServiceModel;
import com.quaviro.sled.model.appmarket.ServiceCategoryModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class DcServiceApi {
    /**
     * Null until init() finds a non-empty appApiUri.
     */
    public static IService Instance;
    static {
        init();
    }

    public static void init(){
        // A config without appApiUri leaves Instance as it was.
        String appApiUri = ServerConfigManager.getServerConfigModel().getAppApiUri();
        if (!TextUtils.isEmpty(appApiUri))
            Instance = RetrofitRequestClient.getInstance().createService(appApiUri, IService.class);
    }

    /**
     * The mapping runs on whatever scheduler the caller picks; an exception from json2ServiceList
     * fails the Observable.
     */
    public static Observable<List<ServiceModel>> getServiceList(){
        return Instance.getServiceList().map(new Function<DataResult2<List<JsonObject>>, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> apply(DataResult2<List<JsonObject>> listDataResult2) throws Exception {
                return json2ServiceList(listDataResult2.getData());
            }
        });
    }

    /**
     * For each entry, ServiceModel.getByIdOrCode is called with the entry's id. A non-null result
     * is updated in place; otherwise a fresh model is used. ModelHelper.fill copies the JSON
     * fields onto it, and the output order matches the input list.
     */
    protected static List<ServiceModel> json2ServiceList(List<JsonObject> jsonModels) throws JSONException, ClassNotFoundException {
        List<ServiceModel> list = new ArrayList<ServiceModel>();
        for(JsonObject jsonModel: jsonModels) {
            String id = jsonModel.get("id").getAsString();
            ServiceModel serviceModel = ServiceModel.getByIdOrCode(id);
            if(serviceModel == null) {
                serviceModel = new ServiceModel();
            }
            ModelHelper.fill(serviceModel, jsonModel);
            list.add(serviceModel);
        }
        return list;
    }

    public static Observable<DataResult2<List<OuterServiceModel>>> getOuterServiceList(){
        // Retrofit leaves a null categoryId out of the query, so only terminalType=1 is sent.
        return Instance.getOuterServiceList(null, 1);
    }

    public static Observable<DataResult2<List<PartTimeServiceModel>>> getPartTimeServiceList(String eCode){
        // categoryId is omitted as above; eCode is sent only when it is non-null.
        return Instance.getPartTimeServiceList(null, eCode, 1);
    }


    /**
     * Both overloads send terminalType 1; this one omits eCode entirely.
     */
    public static Observable<DataResult2<List<ServiceCategoryModel>>> getServiceCategoryList(){
        return Instance.getServiceCategoryList(1, null);
    }

   public static Observable<DataResult2<List<ServiceCategoryModel>>> getServiceCategoryList(String eCode){
        return Instance.getServiceCategoryList(1, eCode);
    }

    public interface IService {
        // 获取服务列表
        @GET("v2/es/authorized?terminalType=1")
        Observable<DataResult2<List<JsonObject>>> getServiceList();

        @GET("v2/es/group/related?terminalType=1")
        Observable<DataResult2<List<DGroupServiceModel>>> getGroupApps(@Query("groupId") String groupId);

        @GET("v2/es/favorited?terminalType=1")
        Observable<DataResult2<List<JsonObject>>> getFavoriteServices();

        @GET("esapp/extendinfos?terminalCode=2")
        Observable<DataResult2<JsonArray>> getAppExtendInfos();

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("esfavorite/add")
        Observable<DataResult2<Object>> favoriteService(@Field("esId")String appId);

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("esfavorite/cancel")
        Observable<DataResult2<Object>> unfavoriteService(@Field("esId")String appId);


        @GET("v2/es/authorized/outer")
        Observable<DataResult2<List<OuterServiceModel>>> getOuterServiceList(@Query("categoryId") String categoryId, @Query("terminalType")  int terminalType);

        @GET("v2/es/authorized")
        Observable<DataResult2<List<PartTimeServiceModel>>> getPartTimeServiceList(@Query("categoryId") String categoryId, @Query("eCode")  String eCode, @Query("terminalType")  int terminalType);


        @GET("v2/escategory/with/escount")
        Observable<DataResult2<List<ServiceCategoryModel>>> getServiceCategoryList(@Query("terminalType") Integer terminalType, @Query("eCode")String eCode);

    }
}
