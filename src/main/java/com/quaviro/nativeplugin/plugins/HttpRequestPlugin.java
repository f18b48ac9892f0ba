/*
 * Runs an HTTP request for the page with OkHttp and reports the outcome through the callback
 * context. ajax reads url, method, contentType, data, header and timeout from the params and
 * builds a client and a request. It runs the call synchronously and passes a map of status code
 * and body text to success for a 2xx status or to error otherwise. toMap and toText turn the
 * loosely typed header and data values into a header map and a body string.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * 页面发起的http请求（ajax）：参数url、data、method、header、contentType、timeout(毫秒)，
 * 结果为{code, body}；2xx走success，其余走error。
 */
public class HttpRequestPlugin extends PluginHandlerAbstract {

    /**
     * Subclasses can override this to configure the client, for example with interceptors. Each
     * call to ajax builds its own client from it.
     */
    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }

    @NativeMethod
    public void ajax(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        String url = (String) params.get("url");
        // A missing method means GET, and any given method is upper-cased, so "post" becomes
        // "POST".
        String method = params.get("method") == null ? "GET" : params.get("method").toString().toUpperCase();
        String contentType = (String) params.get("contentType");
        Object data = params.get("data");

        OkHttpClient.Builder builder = createOkHttpClientBuilder();
        Object timeout = params.get("timeout");
        // Only a positive number counts, and it is used for both the connect and read timeouts.
        // Zero, a negative value or a string leaves the builder's defaults.
        if (timeout instanceof Number && ((Number) timeout).longValue() > 0) {
            long ms = ((Number) timeout).longValue();
            builder.connectTimeout(ms, TimeUnit.MILLISECONDS).readTimeout(ms, TimeUnit.MILLISECONDS);
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Headers may arrive as a Map or a JSONObject and anything else gives none. Null values
        // are skipped, and header() replaces an earlier value of the same name.
        for (Map.Entry<String, Object> header : toMap(params.get("header")).entrySet()) {
            if (header.getValue() != null) requestBuilder.header(header.getKey(), header.getValue().toString());
        }
        RequestBody body = null;
        // GET and HEAD get no body. Every other method gets one, empty when data is null or JSON
        // null, so a POST without data still carries the body OkHttp requires.
        if (HttpMethod.permitsRequestBody(method)) {
            String content = data == null || data == JSONObject.NULL ? "" : toText(data);
            body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), content);
        }
        requestBuilder.method(method, body);

        Map<String, Object> result = new HashMap<>();
        // execute blocks the calling thread. Try-with-resources closes the response, and a network
        // failure is thrown out of ajax instead of going to error.
        try (Response response = builder.build().newCall(requestBuilder.build()).execute()) {
            result.put("code", response.code());
            result.put("body", response.body() == null ? null : response.body().string());
            // isSuccessful means a code from 200 to 299. A 404, for instance, goes to error as
            // {code: 404, body: ...}.
            if (response.isSuccessful()) {
                callbackContext.success(result);
            } else {
                callbackContext.error(result);
            }
        }
    }

    /**
     * A Map becomes a JSON object and a List a JSON array. Any other value uses its toString, so
     * the string "a=1" is sent unchanged.
     */
    protected static String toText(Object data) {
        if (data instanceof Map) return new JSONObject((Map) data).toString();
        if (data instanceof List) return new JSONArray((List) data).toString();
        return data.toString();
    }

    protected static Map<String, Object> toMap(Object value) throws Throwable {
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            map.putAll((Map<String, Object>) value);
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.get(key));
            }
        }
        return map;
    }
}
