package com.quaviro.sled.http;

import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.ProgressListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request for HttpRequest: address, method, data, headers, how to cache it, and how many
 * times to retry it or follow redirects. Also the URL helpers the app builds addresses with.
 */
public class RequestContext {
    protected String url;
    protected HttpRequest.HttpType type = HttpRequest.HttpType.GET;
    protected Object data;
    protected JSONObject headers = new JSONObject();
    protected HttpRequest.CacheMode cacheMode;
    protected ProgressListener progressListener;
    protected String responseCharset = "UTF-8";
    protected int retryCount;
    protected int redirectCount;
    /** Answers true when it handled the failed response itself (no retry). */
    protected Method.Func2<RequestContext, ResponseContext, Boolean> retryHandler;
    /** Answers true when it handled the redirect itself. */
    protected Method.Func2<RequestContext, ResponseContext, Boolean> redirectHandler;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public HttpRequest.HttpType getType() { return type; }

    public void setType(HttpRequest.HttpType type) { this.type = type; }

    public Object getData() { return data; }

    public void setData(Object data) { this.data = data; }

    public JSONObject getHeaders() { return headers; }

    public void setHeaders(JSONObject headers) { this.headers = headers; }

    public HttpRequest.CacheMode getCacheMode() { return cacheMode; }

    public void setCacheMode(HttpRequest.CacheMode cacheMode) { this.cacheMode = cacheMode; }

    public ProgressListener getProgressListener() { return progressListener; }

    public void setProgressListener(ProgressListener progressListener) { this.progressListener = progressListener; }

    public String getResponseCharset() { return responseCharset; }

    public void setResponseCharset(String responseCharset) { this.responseCharset = responseCharset; }

    public int getRetryCount() { return retryCount; }

    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    public int getRedirectCount() { return redirectCount; }

    public void setRedirectCount(int redirectCount) { this.redirectCount = redirectCount; }

    public Method.Func2<RequestContext, ResponseContext, Boolean> getRetryHandler() { return retryHandler; }

    public void setRetryHandler(Method.Func2<RequestContext, ResponseContext, Boolean> retryHandler) { this.retryHandler = retryHandler; }

    public Method.Func2<RequestContext, ResponseContext, Boolean> getRedirectHandler() { return redirectHandler; }

    public void setRedirectHandler(Method.Func2<RequestContext, ResponseContext, Boolean> redirectHandler) { this.redirectHandler = redirectHandler; }

    //region URL helpers

    public static String packUrl(String rootUrl, String url) {
        return HttpRequest.packUrl(rootUrl, url);
    }

    /** The URL without its query and fragment. */
    public static String getRawUrl(String url) {
        if (url == null)
            return null;
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0)
            end = query;
        if (fragment >= 0 && fragment < end)
            end = fragment;
        return url.substring(0, end);
    }

    /** The query parameters, decoded, in their order; empty for a URL without query. */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(url))
            return params;
        Uri uri = Uri.parse(url);
        if (uri.isOpaque())
            return params;
        for (String name : uri.getQueryParameterNames())
            params.put(name, uri.getQueryParameter(name));
        return params;
    }

    /** The raw URL with the parameters as its query. */
    public static String makeQueryUrl(String rawUrl, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(rawUrl).buildUpon().clearQuery();
        for (Map.Entry<String, String> entry : params.entrySet())
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        return builder.build().toString();
    }

    /** Adds "name=value" text to the query, keeping a fragment at the end. */
    public static String appendQueryParam(String url, String param) {
        if (TextUtils.isEmpty(param))
            return url;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        return url + (url.contains("?") ? "&" : "?") + param + fragment;
    }

    public static String appendQueryParam(String url, String name, String value) {
        return appendQueryParam(url, Uri.encode(name) + "=" + Uri.encode(value == null ? "" : value));
    }
    //endregion
}
