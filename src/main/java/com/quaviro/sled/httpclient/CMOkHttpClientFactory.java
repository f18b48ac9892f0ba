/*
 * Builds the app's OkHttp clients by extending the base factory's builder with interceptors that
 * rewrite URLs, stamp device and auth headers, refresh tokens on 401 or expiry, retry failed GETs,
 * and hold back requests until server config has loaded. Requests opt out of parts of this through
 * marker headers named by the constants below. One shared client is built lazily from the
 * singleton factory and cached until resetGlobalOkHttpClient clears it. All clients share the
 * cookie manager, the server config URL list and the one-time recorder setup.
 */
package com.quaviro.sled.httpclient;

import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.prateekj.snooper.AndroidSnooper;
import com.prateekj.snooper.okhttp.SnooperInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.touko.okhttp3.RetryRequestInterceptor;

import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.cache.CacheInterceptor;

public class CMOkHttpClientFactory extends OkHttpClientFactory {

    /**
     * Markers are name:value header lines; the token interceptor leaves Authorization alone when
     * this is present, and the basic-auth retry sets it as well.
     */
    public static final String SKIP_AUTH_HEADER = "skipAuthorization:1";//跳过Bearer token
    public static final String SKIP_401 = "skip401:1";//跳过401
    public static final String OKHTTP_AUTO_RETRY_HEADER = "okhttpAutoRetry:1";//自动执行重试
    /**
     * Read as the retry count, so 0 stops extra attempts for failed GETs; a 401 is still retried
     * once after refreshing.
     */
    public static final String OKHTTP_DONT_RETRY = "okhttpRetryCount:0";//不执行重试
    /**
     * Honoured by addContentTypeInterceptor, which also strips the marker before sending.
     */
    public static final String OKHTTP_NON_CONTENT_TYPE = "okhttpNonContentType:1";//强制不添加Content-Type
    /**
     * Its policy is set to accept all on every build; logout empties its store.
     */
    public static CookieManager cookieManager = new CookieManager();
    private static CMOkHttpClientFactory instance;
    private static OkHttpClient globalOkHttpClient;
    /**
     * Holds lowercased URLs, so lookups must lowercase too; these URLs pass
     * ServerConfigInterceptor before config has loaded.
     */
    protected static List<String> serverConfigUrlList = new ArrayList<String>();
    private static boolean isSnooperInited = false;

    public static CMOkHttpClientFactory getInstance() {
        if (instance == null) {
            instance = new CMOkHttpClientFactory();
        }
        return instance;
    }

    /**
     * The recorder preference is read only while building, so a change takes effect after
     * resetGlobalOkHttpClient forces a rebuild; clients already handed out keep working.
     */
    public static OkHttpClient getGlobalOkHttpClient() {
        if (globalOkHttpClient == null) {
            OkHttpClient.Builder builder = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder();
            globalOkHttpClient = builder.build();
        }
        return globalOkHttpClient;
    }

    public static void resetGlobalOkHttpClient() {
        globalOkHttpClient = null;
    }

    public static void logout() {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * AndroidSnooper is initialised with the application once per process, before its interceptor
     * is first added.
     */
    private static void checkSnooperInited(){
        if(isSnooperInited) return;
        AndroidSnooper.init(BaseApplication.Instance);
        isSnooperInited = true;
    }

    @Override
    public OkHttpClient.Builder createOkHttpClientBuilder() {
        // Interceptors added here follow any the base builder already holds, so requests reach
        // them after passing through those.
        OkHttpClient.Builder result = super.createOkHttpClientBuilder();
        //加入ServerConfig拦截器
        result.addInterceptor(new ServerConfigInterceptor());
        result.addInterceptor(RetryRequestInterceptor.getInstance());
        result.addInterceptor(new CacheInterceptor());

        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieJar cookieJar = new WebViewCookieJar();
        result.cookieJar(cookieJar);

        //是否记录http请求记录
        if(SharedPrefManager.isHttpRecordEnable(BaseApplication.Instance)) {
            checkSnooperInited();
            result.addInterceptor(new SnooperInterceptor());
        }
        return result;
    }

    @Override
    protected void updateToken() throws Exception {
        HttpRequestClient.updateToken();
    }

    @Override
    protected void addInterceptorBefore(OkHttpClient.Builder builder) {
        super.addInterceptorBefore(builder);
        // Added first in this method, so URL replacement happens before the header interceptor and
        // SwitchServerInterceptor see the request.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //按编译配置替换URL
                String requestUrl = chain.request().url().url().toString();
                String newUrl = ATCompileUtil.checkReplaceUrl(requestUrl);
                LogPrint.debug("request url:" + newUrl);
                Request request = chain.request();
                // The request is rebuilt only when the compile-time rule changed the URL.
                if(!requestUrl.equals(newUrl))
                    request = chain.request().newBuilder().url(newUrl).build();
                Response response = chain.proceed(request);
                return SnooperInterceptor.proceedGzip(response);
            }
        });
        addHeadersInterceptor(builder);
        builder.addInterceptor(new SwitchServerInterceptor());
    }

    protected void addHeadersInterceptor(OkHttpClient.Builder builder) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
                // header() replaces any existing value, so callers cannot override these names;
                // the same id goes out as both devieceId and deviceId.
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .header("appId", "MobileDrive")
                        .header("devieceId", deviceId)
                        .header("deviceId", deviceId)
                        .header("deviceName", Build.MODEL)
                        .header("version", ATCompileUtil.TAG)
                        .header("displayVersion", AppGlobal.versionName)
                        .header("ClientType", "android")
                        .header("client-form", AppGlobal.isPad() ? "pad" : "phone")
                        .header("Accept-Language", ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance));
                return chain.proceed(requestBuilder.build());
            }
        });
    }

    protected void addContentTypeInterceptor(OkHttpClient.Builder builder) {
        //自动加入Content Type为text/json的Header
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                boolean nonContentType = false;
                // The marker is removed so it never reaches the server.
                if ("1".equals(originalRequest.header("okhttpNonContentType"))) {
                    nonContentType = true;
                    requestBuilder.removeHeader("okhttpNonContentType");
                }
                // Only bodiless requests, such as a GET, get text/json here; a request with a body
                // is left unchanged.
                if (originalRequest.body() == null && !nonContentType)
                    requestBuilder.header("Content-Type", "text/json");
                return chain.proceed(requestBuilder.build());
            }
        });
    }

    @Override
    protected void authenticator(OkHttpClient.Builder builder) {
        //自动刷新token
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                try {
                    // tryCount is the number of extra attempts for a failed GET: 1 by default, 0
                    // while the login screen is showing, or the okhttpRetryCount header value when
                    // present.
                    int tryCount = 1;
                    if (ModuleApiManager.getAuthApi().isLoginActivity(CMBaseApplication.currentActivity))
                        tryCount = 0;
                    Request request = chain.request();
                    String okhttpRetryCountString = request.header("okhttpRetryCount");
                    if (!TextUtils.isEmpty(okhttpRetryCountString))
                        tryCount = Integer.parseInt(okhttpRetryCountString);
                    Response response = chain.proceed(request);
                    // A 401 is retried once, with basic credentials when the URL carries both
                    // username and password, otherwise with a freshly refreshed Bearer token;
                    // skip401 requests get the 401 back untouched.
                    if (response.code() == 401) {
                        boolean skip401 = false;
                        if ("1".equals(request.header("skip401")))
                            skip401 = true;
                        if(skip401) {
                            return response;
                        }
                        // Closed so its connection is released before the second attempt on the
                        // same chain.
                        response.close();
                        //检查URL是否有使用账号密码
                        HttpUrl url = request.url();
                        if(!TextUtils.isEmpty(url.username()) && !TextUtils.isEmpty(url.password())){
                            String basicAuth = Credentials.basic(url.username(), url.password());
                            // skipAuthorization stops the token interceptor below from replacing
                            // this basic Authorization header with a Bearer one.
                            response = chain.proceed(request.newBuilder().header("skipAuthorization", "1")
                                    .header("Authorization", basicAuth).build());
                        }else {
                            updateToken();
                            response = chain.proceed(request.newBuilder().header("Authorization", "Bearer " + SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token).build());
                        }
                    }
                    // Example: with tryCount 1, a GET answered 500 is sent once more, and if that
                    // also fails the second response is returned; other methods are not resent
                    // here.
                    if ("GET".equals(request.method())) {
                        for (int i = 0; i < tryCount && !response.isSuccessful(); i++) {
                            response.close();
                            response = chain.proceed(request);
                        }
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e.getMessage());
                }
            }
        });

        // Added after the refresh interceptor, so it runs inside it and stamps the Bearer header
        // on each attempt, retries included.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                final String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
                Request.Builder requestBuilder = originalRequest.newBuilder();
                //自动加入Token
                boolean skipAuthorization = false;
                if ("1".equals(originalRequest.header("skipAuthorization"))) {
                    skipAuthorization = true;
                }
                // Presigned S3 URLs carry their own signature in the query, so no Bearer header is
                // added for them.
                if (!skipAuthorization && !TextUtils.isEmpty(token) && !isIgnoreAuthHeaderUrl(originalRequest.url().toString())) {
                    requestBuilder.header("Authorization", "Bearer " + token);
                }

                Response response = chain.proceed(requestBuilder.build());

                try {
                    //token过期，刷新token
                    if (Util.getBoolean(response.header("token_expired"))) {
                        updateToken();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return response;
            }
        });

    }

    public static void putServerConfigUrl(String url) {
        if(serverConfigUrlList.contains(url.toLowerCase()))
            return;
        serverConfigUrlList.add(url.toLowerCase());

        try {
            //缓存无端口或端口为80或443的URL
            URI uri = URI.create(url);
            int port = uri.getPort();
            // && binds tighter than ||, so this reads (http and 80) or (https and 443).
            if (uri.getScheme().toLowerCase().equals("http") && port == 80 || uri.getScheme().toLowerCase().equals("https") && port == 443) {
                port = -1;
            }
            if (port == -1) {
                URI newURI = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), port, uri.getPath(), uri.getQuery(), uri.getFragment());
                String newUrl = newURI.toString();
                if (!serverConfigUrlList.contains(newUrl.toLowerCase()))
                    serverConfigUrlList.add(newUrl.toLowerCase());

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static boolean isIgnoreAuthHeaderUrl(String url) {
        //s3url不需要token
        return isS3Url(url);
    }

    public static boolean isS3Url(String url) {
        // Plain substring checks anywhere in the URL, matching the query parameters of presigned
        // S3 links.
        return url.contains("AWSAccessKeyId") || url.contains("X-Amz-Algorithm") || url.contains("X-Amz-Credential");
    }

    public static class ServerConfigInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String requestUrl = chain.request().url().url().toString();
            // Matching is on the full lowercased URL including its query, so before
            // ServerConfigManager reports it is initialised only URLs registered through
            // putServerConfigUrl get through.
            if(!serverConfigUrlList.contains(requestUrl.toLowerCase()) && !ServerConfigManager.isInited()){
                //ServerConfig未初始化时重新加载
                try{
                    LogPrint.warning("requestUrl:"+requestUrl);
                    LogPrint.warning("serverConfigUrl:"+ATCompileUtil.SERVER_CONFIG_URL);
                    // loadRemote is called and, whatever it does, the request is not sent: the
                    // call ends in an IOException, so the caller has to retry.
                    ServerConfigManager.loadRemote();
                    throw new IOException(UITools.getString(R.string.problem_with_network_please_check_and_retry, new Object[0]));
                }catch (Throwable e){
                    throw new IOException("server config load fail!");
                }
            }
            return chain.proceed(chain.request());
        }
    }

}
