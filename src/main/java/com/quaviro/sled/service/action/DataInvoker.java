/*
 * Answers data queries for the action layer and builds JSON views of local contacts, services and
 * accounts. invoke takes the "key" parameter, appends "()" and hands it to Reflector.tryGet on
 * this instance. When extra is an ICallback, the lookup runs off the main thread and its value
 * reaches the callback on the main thread. The static helpers read users and organizations from
 * the DBFlow tables and convert them with getUserJson and getOrgJson, so every listing shares one
 * field layout. Account lookups post to the getServiceNo endpoint, either asynchronously with a
 * result action or synchronously with the model saved locally.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.common.R;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.google.gson.extension.GsonFactory;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataInvoker extends BaseActionInvoker
{
    private final static String TAG = "DataInvoker";

    public DataInvoker(Context context)
    {
        super(context);
    }

    @Override
    public void invoke() throws Throwable
    {
        // Without an ICallback there is nowhere to deliver a result, so the lookup runs on the
        // caller's thread and its return value is dropped; anything tryGet throws propagates out
        // of invoke.
        if (!(extra instanceof ICallback)) {
            Reflector.tryGet(this, params.getProperty("key") + "()");
            return;
        }
        ICallback callback = (ICallback) extra;

        // With a callback, the lookup is subscribed on the computation scheduler and observed on
        // the main thread, so callback.success and callback.error always run on the UI thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    String method = params.getProperty("key") + "()";
                    Object obj = Reflector.tryGet(DataInvoker.this, method);
                    // RxJava 2 does not accept null in onNext, so a null result is replaced by the
                    // EmptyResultObject marker, which the success consumer maps back to the
                    // no-argument success().
                    if (obj != null)
                        emitter.onNext(obj);
                    else
                        emitter.onNext(new EmptyResultObject());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed lookup goes to onError, and the second consumer reports it as the
                    // throwable's toString() text rather than the throwable itself.
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (o instanceof EmptyResultObject)
                            callback.success();
                        else
                            callback.success(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callback.error(throwable.toString());
                    }
                });
    }

    /**
     * Serializes a single organization found by id, using the same fields as every other
     * organization entry from getOrgJson.
     */
    public static JSONObject getDeptInfoByOrgId(String orgId) throws Exception
    {
        DOrganizationModel organizationModel = DOrganizationModel.getById(orgId);
        return getOrgJson(organizationModel);
    }

    /**
     * Returns one level of an organization as {"UserList": [...], "OrgList": [...]}: the users
     * whose orgId matches, optionally paged, plus the child organizations from getChildOrganQuery,
     * which are never paged.
     */
    public static JSONObject getChildListByOrgId(String orgId , int pageNum , int pageSize) throws Exception
    {
        // Pages are zero-based and any pageNum below 1 becomes 0; a negative pageSize leaves size
        // at -1, which disables paging. Example: pageNum 3 and pageSize 20 give offset 60 and
        // limit 20, while pageSize -1 returns every matching user.
        int page = 0, size = -1;
        if (pageNum > 0)
            page = pageNum;
        if (pageSize > -1)
            size = pageSize;
        // Users sort ascending by orderNo, then namePinYin, then name, so entries with equal
        // orderNo fall back to name order.
        Where<DUserModel> from = new Select()
                .from(DUserModel.class).where(DUserModel_Table.orgId.eq(orgId))
                .orderBy(DUserModel_Table.orderNo, true)
                .orderBy(DUserModel_Table.namePinYin, true)
                .orderBy(DUserModel_Table.name, true);
        if (size > -1)
            from = from.offset(page * size).limit(size);
        List<DUserModel> userlist = from.queryList();

        JSONArray userArray = new JSONArray();
        for (DUserModel user : userlist) {
            userArray.put(getUserJson(user));
        }

        List<DOrganizationModel> organizationList = DOrganizationModel.getChildOrganQuery(null , orgId).queryList();
        JSONArray orgArray = new JSONArray();
        for (DOrganizationModel organizationModel : organizationList) {
            orgArray.put(getOrgJson(organizationModel));
        }

        JSONObject result = new JSONObject();
        result.put("UserList", userArray);
        result.put("OrgList", orgArray);
        return result;
    }

    /**
     * Wraps the users returned by getUserModelList in {"UserList": [...]}, each entry built by
     * getUserJson.
     */
    public static JSONObject getUserListByOrgId(
            String orgId, boolean isChildInclude, int pageNum, int pageSize) throws Exception
    {
        // Same normalization as getChildListByOrgId: a negative pageNum becomes 0 and a negative
        // pageSize becomes -1 before both are passed on.
        int page = 0, size = -1;
        if (pageNum >= 0)
            page = pageNum;
        if (pageSize > -1)
            size = pageSize;
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        List<DUserModel> userModels = getUserModelList(orgId, isChildInclude, page, size);
        for (DUserModel userModel : userModels){
            array.put(getUserJson(userModel));
        }
        result.put("UserList", array);
        return result;
    }

    protected static List<DUserModel> getUserModelList(String orgId , boolean isChildInclude , int pageNum , int limit) {
        return new ArrayList<>();
    }

    /**
     * Serializes one user into the key set shared by the user listings; name is exposed as
     * userName and mobile as telephone.
     */
    protected static JSONObject getUserJson(DUserModel userModel) throws Exception
    {
        JSONObject info = new JSONObject();
        String pictureUrl = HttpRequestClient.getFileUrl(userModel.getAvatar());

        info.put("loginId", userModel.getLoginId());
        info.put("userId", userModel.getUserId());
        info.put("userName", userModel.getName());
        info.put("telephone", userModel.getMobile());
        info.put("orgId", userModel.getOrgId());
        info.put("orgName", userModel.getOrgName());
        info.put("email", userModel.getEmail());
        info.put("picture", HttpRequestClient.getFileUrl(userModel.getAvatar()));
        // picture_local is the path of the cached avatar file when the avatar URL is non-empty and
        // the disc cache holds it, otherwise JSONObject.NULL, which keeps the key present because
        // put with a plain null would remove it.
        if(TextUtils.isEmpty(pictureUrl))
            info.put("picture_local" , JSONObject.NULL);
        else
        {
            File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(pictureUrl);
            if(file != null)
                info.put("picture_local" , file.getPath());
            else
                info.put("picture_local" , JSONObject.NULL);
        }

        return info;
    }

    /**
     * Serializes one organization; notes appear as description and getChildOrgAndUserCount as
     * memberCount, next to the separate child user and child organization counts.
     */
    protected static JSONObject getOrgJson(DOrganizationModel organizationModel) throws Exception
    {
        JSONObject info = new JSONObject();
        info.put("orgId", organizationModel.getOrgId());
        info.put("orgName", organizationModel.getName());
        info.put("fullName", organizationModel.getFullName());
        info.put("parentId", organizationModel.getParentId());
        info.put("description",organizationModel.getNotes());
        info.put("memberCount",organizationModel.getChildOrgAndUserCount());
        info.put("childUserCount", organizationModel.getChildUserCount());
        info.put("childOrgCount",organizationModel.getChildOrgCount());
        info.put("telephone",organizationModel.getTelephone());
        info.put("email",organizationModel.getEmail());
        return info;
    }

    /**
     * Returns the favorite services as a JSON array; a null or empty list yields an empty array,
     * never null.
     */
    protected static JSONArray getFavoriteService() throws Throwable
    {
        JSONArray jsonArray = new JSONArray();
        List<ServiceModel> data = ServiceModel.getFavoriteServiceList(null);
        if (data != null && !data.isEmpty()) {
            for (ServiceModel model : data) {
                // toJsonObj's result is re-parsed from its string form so each array element is an
                // org.json JSONObject.
                JSONObject o = new JSONObject(model.toJsonObj().toString());
                jsonArray.put(o);
            }
        }
        return jsonArray;
    }

    protected static JSONArray getAllServices() throws Throwable
    {
        JSONArray jsonArray = new JSONArray();
        // Same conversion as getFavoriteService, applied to the full list from
        // ServiceModel.getServiceList.
        List<ServiceModel> allServices = ServiceModel.getServiceList();
        if (allServices != null && !allServices.isEmpty()) {
            for (ServiceModel model : allServices) {
                JSONObject o = new JSONObject(model.toJsonObj().toString());
                jsonArray.put(o);
            }
        }
        return jsonArray;
    }

    /**
     * Removes six fields in place; org.json's remove on a missing key simply returns null, so
     * objects lacking some of them are accepted.
     */
    protected static void removeRedundantPropForService(JSONObject service) {
        service.remove("usedCount");
        service.remove("favoriteCount");
        service.remove("localOrder");
        service.remove("isAvailable");
        service.remove("mId");
        service.remove("lastUsedTime");
    }

    /**
     * These private no-argument methods return the string forms of the service arrays and match
     * the name-plus-"()" form that invoke passes to Reflector.tryGet.
     */
    private String GetFavoriteService() throws Throwable
    {
        return getFavoriteService().toString();
    }

    private String GetAllServices() throws Throwable
    {
        return getAllServices().toString();
    }

    /**
     * Has no state; only its type is tested in invoke's success consumer.
     */
    private static class EmptyResultObject {}

    /**
     * Posts terminalType 1 and accountId to getServiceNo without blocking; action receives the
     * parsed DAccountModel, or null after an HTTP failure, an unsuccessful DataResult or any
     * parsing error. Unlike getAccountById, the model is not saved.
     */
    public static void loadAccountById(String accountId, Method.Action1<DAccountModel> action)
    {
        try {
            JSONObject params = new JSONObject();
            params.put("terminalType", 1);
            params.put("accountId", accountId);

            HttpRequestClient.HttpRequestClientAsyncTask task = new HttpRequestClient.HttpRequestClientAsyncTask(
                    "odata/getServiceNo?$format=json",
                    HttpRequest.HttpType.POST, params) {
                @Override
                public void handleSuccess(JSONObject result) {
                    super.handleSuccess(result);
                    try {
                        // The getServiceNo field holds a string that DataResult parses; when isS()
                        // is false, its getM() message becomes an exception that the catch below
                        // turns into action.invoke(null).
                        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(result.getString("getServiceNo"));
                        if (!dataResult.isS())
                            throw new Exception(dataResult.getM());
                        JSONObject results = dataResult.getR();
                        DAccountModel accountModel = GsonFactory
                                .getGson()
                                .fromJson(results.toString(), DAccountModel.class);

                        action.invoke(accountModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        action.invoke(null);
                    }
                }

                @Override
                public void handleFail(Exception ex) {
                    super.handleFail(ex);
                    action.invoke(null);
                }
            };
            task.execute();
        } catch (Exception e) {
            // If building the params or starting the task throws, the exception is only printed
            // and action is not called.
            e.printStackTrace();
        }
    }

    /**
     * Blocking form of loadAccountById: it waits for the response, throws where the async version
     * passes null, and saves the account model before returning it.
     */
    public static DAccountModel getAccountById(String accountId) throws Exception
    {
        JSONObject params = new JSONObject();
        params.put("terminalType", 1);
        params.put("accountId", accountId);

        JSONObject d = HttpRequestClient.doRequest(
                "odata/getServiceNo?$format=json",
                HttpRequest.HttpType.POST, params, null);

        DataResult<JSONObject> dataResult = new DataResult<JSONObject>(d.getString("getServiceNo"));
        if (!dataResult.isS())
            throw new Exception(dataResult.getM());
        JSONObject results = dataResult.getR();
        // A successful result without a payload is still reported as an exception, carrying the
        // localized update_fail text.
        if (results == null)
            throw new Exception(UITools.getLocaleTextResource(R.string.update_fail));
        DAccountModel accountModel = GsonFactory.getGson().fromJson(results.toString(), DAccountModel.class);
        accountModel.save();
        return accountModel;
    }
}
