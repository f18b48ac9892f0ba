/*
 * Fetches enterprise data from the server. syncRegionEnterprise replaces the whole stored
 * region-enterprise list in one transaction and aborts if the login changed during the request.
 * getEnterpriseSync loads a single enterprise by its code and returns it without storing it.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.extension.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.extension.RxHelper;

public class ContactEnterpriseSync {
    /**
     * The auth API is looked up once, when the class is initialised, and is shared by every call.
     */
    static IAuthApi authApi = ModuleApiManager.getAuthApi();

    /**
     * 获取顶级组织机构列表
     *
     * @throws Throwable
     */
    public static void syncRegionEnterprise() throws Throwable {
        LogPrint.debug("syncRegionEnterprise");
        // The user id is taken before the request so a login change during it can be caught before
        // any local data is touched.
        String userId = authApi.getLoginInfo().getUserId();
        List<RegionEnterprisesModel> data = RxHelper.getNextFirstResult(UamApiService.Instance.getRegionEnterprises())
                .getData();
        // A null response is treated as an empty list, which means the clear below empties the
        // table.
        if(data == null){
            data = new ArrayList<>();
        }
        // This check comes before the transaction, so a cancelled login leaves the stored list
        // untouched.
        if (!authApi.isLogin() || !authApi.getLoginInfo().getUserId().equals(userId))
        {
            throw new CustomException("login cancel");
        }
        ActiveAndroid.beginTransaction();

        try {
            // Clearing and re-inserting inside one transaction means a failing save rolls back to
            // the previous list instead of leaving it half-filled.
            RegionEnterprisesModel.clear();
            for (RegionEnterprisesModel model : data) {
                model.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static DEnterpriseModel getEnterpriseSync(String eCode) throws Exception {
        try
        {
            JSONObject result = HttpRequestClient.doRequest("api/enterprise/info?eCode=" + eCode);
            LogPrint.debug("getSelfEnterpriseSync", "d:" + result);
            DataResult<JSONArray> r = new DataResult<>();
            r.init(result);
            if (!r.isS()) {
                // When the server returns no message, a localised fallback text is used instead.
                throw new RuntimeException(TextUtils.isEmpty(r.getM()) ? UITools.getLocaleTextResource(R.string.failed_to_get_enterprise_info): r.getM());
            }
            JSONArray jData = r.getR();
            // Only the first array element is used; an empty array throws here and is rethrown
            // below.
            JSONObject rd = jData.getJSONObject(0);
            Gson gson = GsonFactory.getGson();
            DEnterpriseModel enterprise = gson.fromJson(rd.toString(), DEnterpriseModel.class);
            // The code passed in is set on the model, overriding any value parsed from the
            // response.
            enterprise.setECode(eCode);
            return enterprise;
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
