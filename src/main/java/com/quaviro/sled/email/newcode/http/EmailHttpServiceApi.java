/*
 * Fetches the enterprise's mail server settings through a Retrofit interface on the UAM API
 * address. It copies five keys of the returned map into an EmailServerConfig as strings, passing
 * every value through string.
 */
package com.quaviro.sled.email.newcode.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.EmailServerConfig;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;

import rx.extension.RxHelper;

/**
 * The enterprise's mail server settings from the contact service.
 */
public class EmailHttpServiceApi {

    public interface IEmailHttpService {
        @GET("v1/enterprises/emailserver")
        Observable<DataResult2<Map<String, Object>>> getEnterpriseEmailServer();
    }

    /** The enterprise's mail servers, or null when it has none set. */
    public static EmailServerConfig getEnterpriseEmailServer() throws Exception {
        IEmailHttpService service = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IEmailHttpService.class);
        DataResult2<Map<String, Object>> result = RxHelper.getNextFirstResult(service.getEnterpriseEmailServer());
        Map<String, Object> data = result.getData();
        // A failed result, missing data or an empty map all give null, never a config whose fields
        // are all null.
        if (!result.isSuccess() || data == null || data.isEmpty())
            return null;
        EmailServerConfig config = new EmailServerConfig();
        config.receiveHost = string(data.get("receiveHost"));
        config.receivePort = string(data.get("receivePort"));
        config.sendHost = string(data.get("sendHost"));
        config.sendPort = string(data.get("sendPort"));
        config.emailName = string(data.get("emailName"));
        return config;
    }

    private static String string(Object value) {
        // Whole-number doubles print without a fraction, so a port read as 993.0 becomes "993";
        // 1.5 and any non-Double value keep their toString, and null stays null.
        if (value instanceof Double && ((Double) value) == Math.floor((Double) value))
            return String.valueOf(((Double) value).longValue());
        return value == null ? null : value.toString();
    }
}
