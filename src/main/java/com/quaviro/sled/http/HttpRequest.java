/*
 * Sends HTTP requests through an injected OkHttpClient and decides, per request or from a
 * process-wide default, whether to answer from CacheManager or from the network. request resolves
 * the cache mode and delegates to remoteRequest. remoteRequest builds the URL, body and headers
 * from a RequestContext, runs the call synchronously and copies status, headers and body into a
 * ResponseContext. It calls itself again to follow 302 redirects and to retry failures, and keeps
 * its redirect and retry counters on the RequestContext, so that context is mutated across those
 * calls. The cache mode and cookie store are static and shared by all instances.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.ssl.SSLSocketFactoryCreator;
import com.quaviro.sled.http.ssl.SSLSocketFactoryEx;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.HttpUrlBuilder;
import okhttp3.extension.ProgressRequestBody;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class HttpRequest {
    public static final String TAG = "HTTP";
    /**
     * 客户端请求上下文
     */
    protected OkHttpClient okHttpClient;
    /*
     * 当前缓存模式
     */
    protected static CacheMode cacheMode =  CacheMode.LOAD_NO_CACHE;

    /**
     * Static, so one store set here is what every caller of getCookieStore sees, regardless of
     * which HttpRequest instance exists.
     */
    protected static CookieStore cookieStore;

    /**
     * 设置默认的cookie容器
     * @param _cookieStore
     */
    public static void setCookieStore(CookieStore _cookieStore){
        cookieStore = _cookieStore;
    }
    public static CookieStore getCookieStore(){
        return cookieStore;
    }
    /**
     * 设置全局的缓存模式
     * @param cacheMode
     */
    public static void setCacheMode(CacheMode cacheMode){
        // Changes the fallback used by request whenever a RequestContext carries no cache mode of
        // its own; being static, it applies to all instances at once.
        HttpRequest.cacheMode = cacheMode;
    }

    /**
     * GET turns the request data into query parameters, and every other type turns it into a body;
     * POST and FORM substitute an empty body when none was built.
     */
    public enum HttpType {
        GET,
        POST,
        PUT,
        DELETE,
        FORM
    }

    /**
     * 缓存类型
     */
    public enum CacheMode {
        /**
         * 不使用缓存
         */
        LOAD_NO_CACHE,
        /**
         * 优先使用缓存，当缓存为空时使用网络,并缓存服务器返回数据
         */
        LOAD_CACHE_ELSE_NETWORK,
        /**
         * 只使用缓存，当缓存为空时出错
         */
        LOAD_CACHE_ONLY
    }
    /**
     * The client is used unchanged for every call in remoteRequest, so its timeouts, interceptors
     * and other call settings come from how it was built.
     */
    public HttpRequest(OkHttpClient okHttpClient){
        this.okHttpClient = okHttpClient;
    }


    /**
     * Resolves the cache mode, taking the context's own value or else the static default, and
     * dispatches on it. Example: with LOAD_CACHE_ELSE_NETWORK and no cached entry, the network
     * result is stored only when its status is 200, so a 404 is fetched from the network again on
     * the next call.
     */
    public ResponseContext request(RequestContext requestContext) throws Exception {
        ResponseContext responseContext = null;
        CacheMode cacheMode = requestContext.getCacheMode();
        if(cacheMode == null)
            cacheMode = HttpRequest.cacheMode;
        switch (cacheMode){
            case LOAD_NO_CACHE:
                responseContext = remoteRequest(requestContext);
                break;
            case LOAD_CACHE_ELSE_NETWORK:
                responseContext = CacheManager.getCache(requestContext);
                if(responseContext == null){
                    responseContext = remoteRequest(requestContext);
                    if(responseContext.statusCode == 200)
                        CacheManager.insertCache(requestContext, responseContext);
                } else {
                    // Cache hits are flagged so callers can tell them apart from fresh network
                    // results.
                    responseContext.setCache(true);
                }
                break;
            case LOAD_CACHE_ONLY:
                responseContext = CacheManager.getCache(requestContext);
                // Cache-only mode never touches the network; a miss is reported as a synthetic
                // response with status 901 and an explanatory text instead of an exception.
                if(responseContext == null){
                    responseContext = new ResponseContext();
                    responseContext.setStatusCode(901);
                    responseContext.setResponseText("has not any cache");
                }
                break;
        }
        return responseContext;
    }

    /**
     * Builds and executes one synchronous call, then may recurse for a redirect or a retry; on an
     * exception at any level it prints the stack trace and rethrows the exception unchanged.
     */
    protected ResponseContext remoteRequest(RequestContext requestContext) throws Exception {
        ResponseContext responseContext = null;
        try {
            // The URL is rewritten and written back into the context before it is validated, so
            // each redirect or retry recursion passes its new URL through the same rewrite.
            requestContext.setUrl(ATCompileUtil.checkReplaceUrl(requestContext.getUrl()));
            String url = requestContext.getUrl();
            if(TextUtils.isEmpty(url))
                throw new IllegalArgumentException("Url is Required");

            LogPrint.warning(TAG, "URL:" + url);
            RequestBody requestBody = null;
            Request.Builder reqBuilder = new Request.Builder();
            // GET data is added as query parameters through this builder, and the finished URL is
            // set on the request only after the body and headers are in place.
            HttpUrlBuilder httpUrlBuilder = new HttpUrlBuilder(requestContext.getUrl());
            final ProgressListener requestProgressListener = requestContext.getProgressListener();
            Object requestObjectData = requestContext.getData();
            if(requestObjectData != null){
                switch (requestContext.getType()){
                    case GET:
                        // Map data must hold String values; because of the unchecked cast, a
                        // non-String value raises ClassCastException only when its entry is read.
                        // Data of any other type, apart from JSONObject, is ignored for GET.
                        if(requestObjectData instanceof Map) {
                            Map<String, String> dataMaps = (Map<String, String>)requestObjectData;
                            for (Map.Entry<String, String> item : dataMaps.entrySet()) {
                                httpUrlBuilder.addQueryParameter(item.getKey(), item.getValue());
                            }
                        } else if(requestObjectData instanceof JSONObject) {
                            JSONObject data = (JSONObject)requestObjectData;
                            Iterator<String> keys = data.keys();
                            while (keys.hasNext()){
                                String key = keys.next();
                                // Each value is read as text through JsonUtil.getString, so
                                // numbers or nested objects are sent in whatever string form that
                                // helper returns.
                                String valueStr = JsonUtil.getString(data, key);
                                httpUrlBuilder.addQueryParameter(key, valueStr);
                            }
                        }
                        break;
                    default:
                        // A List becomes a form body only if it is non-empty and its first element
                        // is a FormItem; an empty list leaves the body null.
                        if(requestObjectData instanceof List){
                            @SuppressWarnings("unchecked")
                            List<FormItem> formDatas = (List<FormItem>)requestObjectData;
                            if((formDatas.size() > 0) && (formDatas.get(0) instanceof FormItem)){
                                requestBody = new FormEntity(formDatas).getRequestBody();
                            }
                        } else {
                            // Any other object is sent as its toString text with no media type, so
                            // a JSONObject goes out as its JSON text.
                            requestBody = RequestBody.create(null, requestObjectData.toString());
                        }
                        break;
                }
            }
            // Progress wrapping happens only when a body exists, so requests without one report no
            // upload progress; the listener gets the running total and the overall size, not the
            // per-chunk amount.
            if (requestBody != null && requestProgressListener!=null){
                requestBody=new ProgressRequestBody(requestBody) {
                    @Override
                    public void progress(long onceTransferred, long transferred, long total) {
                        requestProgressListener.progressTransferred(transferred, total);
                    }
                };
            }
            // GET needs no call here because Request.Builder defaults to GET; PUT and DELETE pass
            // the body as it is, null included.
            switch (requestContext.getType()){
                case POST:
                case FORM:
                    reqBuilder.post(requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
                    break;
                case PUT:
                    reqBuilder.put(requestBody);
                    break;
                case DELETE:
                    reqBuilder.delete(requestBody);
                    break;
            }
            // Headers come from a JSON object converted to a map, and each value is cast to
            // String, so every header value must be a String.
            Map<String, Object> requestHeaders = ConvertUtil.jsonObjectToMap(requestContext.getHeaders());
            for (Map.Entry<String, Object> entry : requestHeaders.entrySet()) {
                String key = entry.getKey();
                reqBuilder.addHeader(key, (String) entry.getValue());
            }
            reqBuilder.url(httpUrlBuilder.build());
            Response response = okHttpClient.newCall(reqBuilder.build()).execute();
            //转换成ResponseContext
            responseContext = new ResponseContext();
            // The request is built a second time only to record its string form.
            responseContext.setRequestUrl(reqBuilder.build().toString());
            // Only one value per header name is copied, so repeated headers with the same name
            // collapse into a single entry.
            for (String hearderKey : response.headers().names()) {
                String val = response.headers().get(hearderKey);
                responseContext.addHeader(hearderKey,val);
            }
            responseContext.setStatusCode(response.code());
            // The charset is taken from the request settings, not from the response's
            // Content-Type.
            responseContext.setCharset(requestContext.getResponseCharset());

            //保存responseEntity
            responseContext.setResponseBody(response.body());
            // Only 302 is followed here; other 3xx codes go through the failure branch. The
            // counter is checked before it is incremented, so from a count of 0 eleven redirects
            // are followed and the twelfth 302 throws.
            if(responseContext.getStatusCode() == 302){
                if(requestContext.getRedirectCount() > 10) {
                    LogPrint.error("重定向过多");
                    throw new Exception( UITools.getLocaleTextResource(R.string.handle_fail));
                }
                requestContext.setRedirectCount(requestContext.getRedirectCount()+1);
                // A redirect handler that returns true claims the redirect: no further request is
                // made and the 302 response is returned. Otherwise the Location header becomes the
                // new URL. The handler's result is cast to Boolean.
                if(requestContext.getRedirectHandler() == null ||
                        !(Boolean) requestContext.getRedirectHandler().invoke(requestContext, responseContext)) {
                    String refrashUrl = responseContext.getHeaders().getString("Location");
                    requestContext.setUrl(refrashUrl);
                    response.close();
                    return remoteRequest(requestContext);
                }
            } else {
                // Retries apply to GET requests and to any request answered 401. Any other failed
                // request has its retry count zeroed, which also lets the callbacks below fire.
                // Example: a GET with retry count 2 that keeps failing is sent three times, and
                // only the last attempt reports onFail.
                if(!responseContext.isSuccess()){
                    if (requestContext.getType() != HttpType.GET && responseContext.getStatusCode() != 401) {
                        requestContext.setRetryCount(0);
                    } else {
                        if(requestContext.getRetryCount() > 0){
                            requestContext.setRetryCount(requestContext.getRetryCount() - 1);
                            // A retry handler that returns true stops the retry and lets the
                            // failed response be returned; if the decremented count is still above
                            // zero, the callbacks below are skipped.
                            if(requestContext.getRetryHandler() == null ||
                                    !(Boolean) requestContext.getRetryHandler().invoke(requestContext, responseContext)) {
                                response.close();
                                return remoteRequest(requestContext);
                            }
                        }
                    }
                }
            }
            // A success clears the retry count, so a reused context starts fresh and the callbacks
            // below fire.
            if(responseContext.isSuccess()) {
                requestContext.setRetryCount(0);
            }
            // onSuccess or onFail, then onComplete, fire only when no retries remain, so they run
            // once for the final attempt and not once per attempt.
            if(requestProgressListener != null && requestContext.getRetryCount() == 0) {
                if (responseContext.isSuccess()) {
                    requestProgressListener.onSuccess();
                } else {
                    requestProgressListener.onFail();
                }
                requestProgressListener.onComplete();
            }
            return responseContext;
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * @param serverUrl
     * @return 合成一个可以用的URL地址
     */
    public static String packUrl(String rootUrl, String serverUrl){
        // Drops one leading slash, keeps absolute http or https URLs as they are, joins anything
        // else to rootUrl with PathUtil.combine, and turns backslashes into forward slashes.
        // Example: serverUrl "/api/x" becomes "api/x" and is then combined with rootUrl. An empty
        // serverUrl throws at charAt(0).
        String url = serverUrl;
        if(url.charAt(0) == '/')
            url = url.substring(1, serverUrl.length());
        if(!HttpRequest.isStartWithHTTP(url))
            url = PathUtil.combine(rootUrl, url);
        url = url.replace("\\", "/");
        return url;
    }

    /**
     * The prefix check ignores case, and a null or empty URL gives false.
     */
    public static boolean isStartWithHTTP(String url){
        if(TextUtils.isEmpty(url))
            return false;
        url = url.toLowerCase();
        return (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Matches the bare scheme name without "://", ignoring case.
     */
    public static boolean isHttpScheme(String scheme){
        if(TextUtils.isEmpty(scheme))
            return false;
        scheme = scheme.toLowerCase();
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * Builds an Apache HttpClient scheme registry for the URL's host. If ATCompileUtil.HTTPS_CERS
     * maps the host to a certificate name, the SSL factory is created from "cer/" plus that name;
     * otherwise SSLSocketFactoryEx is used. Either factory gets the browser-compatible hostname
     * verifier, and http and https are registered on ports 80 and 443.
     */
    public static SchemeRegistry createSchemeRegistry(String url) throws Exception{
        URI uri = URI.create(url);
        String cerName = ATCompileUtil.HTTPS_CERS.get(uri.getHost());
        SSLSocketFactory sslFactory;
        if(TextUtils.isEmpty(cerName))
            sslFactory = new SSLSocketFactoryEx();
        else {
            SSLSocketFactoryCreator sslSocketFactoryCreator = new SSLSocketFactoryCreator();
            sslFactory = sslSocketFactoryCreator.create("cer/" + cerName);
        }
        sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        SchemeRegistry schemeRegistry = new SchemeRegistry();//协议注册表
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sslFactory, 443));
        return schemeRegistry;
    }

}
