/*
 * Holds a Retrofit client for the app market API, whose base URL is the appApiUri from the server
 * config; the client is built when the class loads. getApps turns two parallel lists into a JSON
 * array of eCode/codes objects, one per distinct e-code, and posts it through Instance. If no URI
 * was configured, Instance stays null and getApps reports that as an error Observable.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class AppMarketService {
    public static void init(){
        // Calling init() again rebuilds Instance from the current server config value; a config
        // without appApiUri leaves it as it was.
        String appApiUri = ServerConfigManager.getServerConfigModel().getAppApiUri();
        if (!TextUtils.isEmpty(appApiUri))
            Instance = RetrofitRequestClient.getInstance().createService(appApiUri, IAppMarketService.class);
    }

    static {
        init();
    }

    /**
     * Public, static and mutable. Within this class it is assigned only by init, and it holds null
     * while no init call has found a non-empty URI.
     */
    public static IAppMarketService Instance;

    public interface IAppMarketService{
        @Headers(value = { "Content-Type:application/json;charset=UTF-8"})
        @POST("v2/esapp/check/2")
        Observable<DataResult2<List<AppModel>>> getApps(@Body JsonArray jsonArray);

        @GET("v2/esapp/preinstall?terminalCode=2")
        Observable<DataResult2<List<AppModel>>> getPreInstallApps();
    }

    /**
     * Entry i of eCodeList pairs with entry i of appCodeList, so appCodeList must be at least as
     * long. A shorter list, or a null list, throws inside the try and comes back as an error
     * Observable.
     */
    public static Observable<DataResult2<List<AppModel>>> getApps(List<String> eCodeList, List<String> appCodeList){
        try{
            HashMap<String, List<String>> appCodeForECode = new HashMap<>();
            SharedPrefManager.getInstance(BaseApplication.Instance).getECode();
            int size = eCodeList.size();
            for (int i=0; i<size; i++){
                String eCode = eCodeList.get(i);
                // Blank e-codes are mapped to null so they share one group with null e-codes. Gson
                // writes that group's eCode as JSON null.
                if(TextUtils.isEmpty(eCode)){
                    eCode = null;
                }
                String appCode = appCodeList.get(i);
                List<String> list = appCodeForECode.get(eCode);
                if(list == null){
                    list = new ArrayList<String>();
                    appCodeForECode.put(eCode, list);
                }
                // A repeated app code within one e-code is kept once. For example, e-codes [a, "",
                // a] with codes [x, y, x] give the groups a→[x] and null→[y], and the array
                // follows HashMap order.
                if(!list.contains(appCode))
                    list.add(appCode);
            }
            JsonArray data = new JsonArray();
            for(Map.Entry<String, List<String>> entry : appCodeForECode.entrySet()){
                String codes = ArrayUtil.join(entry.getValue(), ",");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("eCode", entry.getKey());
                jsonObject.addProperty("codes", codes);
                data.add(jsonObject);
            }
            return Instance.getApps(data);
        }catch (Throwable e){
            e.printStackTrace();
            // Any failure, including a null Instance, is returned as an error Observable instead
            // of being thrown to the caller.
            return Observable.error(e);
        }
    }
}
