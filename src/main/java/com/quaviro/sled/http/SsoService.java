/*
 * Talks to an OAuth2-style single sign-on server through a Retrofit proxy that the static
 * initializer builds, and uses it to get, refresh and exchange tokens. Password logins encrypt the
 * password with SM2 or with RSA, using a public key fetched from the server, and then post it with
 * a Basic header built from the compile-time client id and secret. Token responses pass through
 * tokenExpiresTimeProcess to gain an absolute expiry. Login failures go through handleLoginError,
 * which turns 401s into auth exceptions. The proxy's client registers SsoAuthInterceptor, which
 * answers a 401 on a non-login request by retrying, logging out, logging in again or refreshing,
 * as the server's "referral" field says.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.OkHttpClientFactory;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.imei.ImeiManager;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.bingosoft.link.secure.crypto.sm2.LinkSM2;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class SsoService {
    /**
     * Shared proxy read by every static request method; init assigns it and the static block runs
     * init on class load, so calling init again replaces the client for all later calls.
     */
    public static ISsoService Instance;

    public static final String GRANT_TYPE_PASSWORD = "password";
    public static final String GRANT_TYPE_TOKEN_CLIENT_CREDENTIALS = "token_client_credentials";
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_TYPE_PARENT_ACCESS_TOKEN = "parent_access_token";
    /**
     * Referral values come from the "referral" field of a 401 body and are matched in
     * SsoAuthInterceptor.intercept.
     */
    public static final String REFERRAL_TYPE_RELOGIN_AUTO = "password_grant";
    public static final String REFERRAL_TYPE_RETRY = "retry";
    public static final String REFERRAL_TYPE_RELOGIN_LOGOUT = "relogin";
    /**
     * Same string as GRANT_TYPE_REFRESH_TOKEN, which isRefreshTokenRequest relies on when it
     * compares a request's grant_type with this constant.
     */
    public static final String REFERRAL_TYPE_REFRESH_TOKEN = "refresh_token";

    /** 登录时使用的授权方式 */
    public static final String[] LOGIN_GRANT_TYPE = new String[]{GRANT_TYPE_PASSWORD};

    static {
        init();
    }

    public static void init(){
        String baseUrl = RetrofitRequestClient.adjustBaseUrl(ATCompileUtil.SSO_URL);
        OkHttpClient client = new CMOkHttpClientFactory(){
            @Override
            protected void authenticator(OkHttpClient.Builder builder) {
                // The interceptor is added through the factory's authenticator hook, so only
                // clients built by this anonymous factory carry the 401 referral handling.
                builder.addInterceptor(new SsoAuthInterceptor());
            }
        }.createOkHttpClientBuilder().build();
        // Gson converts the JSON bodies into TokenModel, JsonObject and the other return types,
        // and the call adapter lets the interface methods return Observables.
        Instance = new Retrofit.Builder().client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .addCallAdapterFactory(new BGRxJavaCallAdapterFactory())
                .baseUrl(baseUrl).build().create(ISsoService.class);
    }

    /**
     * 用sso登录的clientId/clientSecret生成Basic授权头
     */
    public static String getClientInfoAuthorizationHeader(){
        String linkClientId = ATCompileUtil.ATLogin.SSO_CLIENT_ID;
        String linkClientSecret = ATCompileUtil.ATLogin.SSO_CLIENT_SECRET;
        // Example: id "app" and secret "s" give "Basic " plus the Base64 of "app:s". NO_WRAP keeps
        // the encoding free of line breaks, so it stays a valid single header value.
        return "Basic " + new String(Base64.encode((linkClientId + ":" + linkClientSecret).getBytes(), Base64.NO_WRAP));
    }

    /**
     * In auto mode the request is refused before it is sent if the user is logged in, saved
     * passwords are not allowed and the stored count is above 3. In that case the user is logged
     * out with a dialog and a CustomException is thrown. Otherwise the mode name becomes the
     * LoginMode header.
     */
    public static TokenModel getTokenWithPassword(String userName, String password, Credentials.LoginMode loginMode) throws Throwable {
        if(loginMode == Credentials.LoginMode.auto
                && ModuleApiManager.getAuthApi().isLogin()
                && !ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD
                && AppSharedPreferences.getCurVerCount() > 3) {
            String errorMsg = UITools.getString(com.quaviro.sled.authentication.R.string.accesstoken_invalid_relogin_please, new Object[0]);
            AuthManager.logoutAndshowErrorDialog(errorMsg);
            throw new CustomException(errorMsg);
        }

        try {
            TokenModel tokenModel = _getToken(loginMode.name(), userName, password);
            // Only the token lengths reach the log, through maskToken.
            LogPrint.debug("at:" + maskToken(tokenModel.getAccessToken()));
            LogPrint.debug("rt:" + maskToken(tokenModel.getRefreshToken()));
            return tokenModel;
        } catch (Throwable throwable) {
            // handleLoginError always throws. The rethrow after it only completes the method's
            // paths for Java's definite-return rule.
            handleLoginError(throwable, loginMode);
            throw throwable;
        }
    }

    /**
     * Posts arbitrary form fields to the token endpoint. grant_type is put first, so a
     * "grant_type" entry in params overrides it: grantType "password" with params {grant_type:
     * "x"} sends "x".
     */
    public static TokenModel getTokenWithExtra(Credentials.LoginMode loginMode, String grantType, Map<String, String> params) throws Throwable {
        try {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("grant_type", grantType);
            paramMap.putAll(params);
            String imei = ImeiManager.getImeiProvider().getImei();
            // This result is not mapped through tokenExpiresTimeProcess, so expiresTime keeps
            // whatever the deserialized model holds.
            return RxHelper.getNextFirstResult(Instance.getTokenExtra(loginMode.name(), getClientInfoAuthorizationHeader(), paramMap, imei));
        }catch (Throwable e){
            handleLoginError(e, loginMode);
            throw e;
        }
    }

    /**
     * Logs in again with the login id and stored or saved password from LoginInfo. Errors are
     * handled as auto mode, so a 401 also logs the user out.
     */
    public static TokenModel getTokenWithoutValidPassword() throws Throwable {
        try {
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            String loginName = loginInfo.getLoginId();
            String password = loginInfo.getPassWordOrSaved();
            if(!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
                // Example: suffix "@corp" turns "alice" into "alice@corp", while "alice@corp" is
                // left as is. When the suffix is empty, names are never changed.
                if (!loginName.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
                    loginName += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
                }
            }
            // A null login mode leaves out the LoginMode header, because Retrofit skips null
            // @Header values.
            return  _getToken(null, loginName, password);
        }catch (Throwable e){
            handleLoginError(e, Credentials.LoginMode.auto);
            throw e;
        }
    }

    /**
     * Never returns normally. Non-HTTP errors and non-401 HTTP errors are rethrown unchanged. A
     * 401 becomes an AuthException carrying the server's error_description.
     */
    protected static void handleLoginError(Throwable e, Credentials.LoginMode loginMode) throws Throwable {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // Reading the error body consumes it, so later code cannot read it again from the
            // response.
            String error = httpException.response().errorBody().string();
            LogPrint.error(error);
            if (httpException.code() == 401) {
                String errorDecription = "获取token失败";
                // If the body is not JSON or has no error_description, the default message above
                // is kept.
                try{
                    JsonObject errorJson = new JsonParser().parse(error).getAsJsonObject();
                    errorDecription = errorJson.get("error_description").getAsString();
                }catch (Throwable e2){
                    e2.printStackTrace();
                }
                // Only automatic logins force a logout. An interactive login just gets the
                // exception.
                if(loginMode == Credentials.LoginMode.auto) {
                    HttpRequestClient.logoutWithServerRefuse(errorDecription);
                }
                throw new HttpRequestClient.AuthException(errorDecription);
            }
        }
        throw e;
    }

    /**
     * grant_type is always "password". encrypt_type tells the server whether the password was
     * encrypted with "sm2" or "rsa", and this follows the compile-time setting.
     */
    public static TokenModel _getToken(String loginMode, String username, String passwoord) throws Throwable{
        String encryptPassword = null;
        String encryptTypeString = null;
        if(ATCompileUtil.ATLogin.LOGIN_ENCRYPT_TYPE == ATCompileUtil.LoginEncryptType.SM2) {
            encryptPassword = LinkSM2.encryptString(passwoord);
            encryptTypeString = "sm2";
        } else {
            encryptPassword = ssoRsa(passwoord);
            encryptTypeString = "rsa";
        }
        String imei = ImeiManager.getImeiProvider().getImei();
        // The null arguments are code, client_id, client_secret, refresh_token and access_token.
        // Retrofit omits null @Field values, so only the filled fields are posted.
        return RxHelper.getNextFirstResult(Instance.getToken(loginMode, "password", getClientInfoAuthorizationHeader(), null, null, null, username, encryptPassword, null, null, encryptTypeString, imei).map(tokenExpiresTimeProcess));
    }

    /**
     * Fetches the server's RSA public key with a synchronous call on the global client instead of
     * Instance, so SsoAuthInterceptor does not see this request. The key URL comes from
     * ServerConfigManager, while Instance uses ATCompileUtil.SSO_URL.
     */
    protected static String ssoRsa(String password) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        Request.Builder builder = new Request.Builder().url(RequestContext.packUrl(ServerConfigManager.getServerConfigModel().getSsoUri(), "/oauth2/publickey"));
        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(builder.build()).execute();
        // The body is read before the status check so that a failure message can include it.
        String respString = response.body().string();
        if(!response.isSuccessful()){
            throw new CustomException(String.format("code:%s,body:%s", response.code(), respString));
        }else{
            // The body is expected to be a Base64 X.509 SubjectPublicKeyInfo. Malformed Base64 or
            // key data throws from decode or generatePublic.
            byte[] publicKeyBytes= Base64.decode(respString, Base64.NO_WRAP);

            //通过X509编码的Key指令获得公钥对象
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11. With a
            // 2048-bit key that is 245 bytes, and a longer password fails in doFinal with
            // IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] plainText = password.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] enBytes = cipher.doFinal(plainText);
            return new String(Base64.encode(enBytes, Base64.NO_WRAP));
        }
    }

    /**
     * Exchanges the stored refresh token for a new token pair. Only HttpException is caught here,
     * so network and other errors propagate unchanged.
     */
    public static TokenModel refreshToken() throws Throwable {
        final String refreshToken = getRefreshToken();
        try {
            LogPrint.debug("begin refresh token:" + maskToken(refreshToken));
            ImeiManager.getImeiProvider().getImei();
            TokenModel tokenModel = RxHelper.getNextFirstResult(Instance.getToken(null, "refresh_token", getClientInfoAuthorizationHeader(), null, null, null, null, null, refreshToken, null, null, null).map(tokenExpiresTimeProcess));
            LogPrint.debug("end refresh token:" + maskToken(tokenModel.getRefreshToken()));
            return tokenModel;
        }catch (HttpException e){
            // From here until the 401 check, the work only gathers diagnostics for the warning
            // log.
            String responseText = e.response().errorBody().string();
            String serverIdSso = null;
            try{
                String url = HttpRequest.packUrl(ATCompileUtil.SSO_URL, "/oauth2/token");
                String cookiesString = CookieManager.getInstance().getCookie(url);
                if(!TextUtils.isEmpty(cookiesString)){
                    // Example: "a=1; SERVERID_SSO=xyz" splits into " SERVERID_SSO=xyz", and that
                    // gives the value "xyz". A value that itself contains "=" keeps only the part
                    // before the second "=".
                    String[] cookieStringArray = cookiesString.split(";");
                    for(String cookieString : cookieStringArray){
                        String[] cookieArray = cookieString.split("=");
                        String key = cookieArray[0].trim();
                        String value = cookieArray[1].trim();
                        if("SERVERID_SSO".equals(key)){
                            serverIdSso = value;
                            break;
                        }
                    }
                }
            }catch (Throwable e2){
                e2.printStackTrace();
                // If parsing fails, for example on a cookie without "=", the exception message is
                // logged in place of the server id.
                serverIdSso = e2.getMessage();
            }
            LogPrint.warning("refreshToken fail -> " + String.format("refreshToken:%s , responseText:%s , serverIdSso:%s", maskToken(refreshToken), responseText, serverIdSso));
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                // Errors other than 401 propagate to the caller unchanged.
                if(httpException.code() != 401){
                    throw e;
                }
                // When passwords may not be saved, a silent re-login is impossible. The user is
                // logged out with a dialog and a CustomException is thrown.
                if(ModuleApiManager.getAuthApi().isLogin()
                        && !ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD){
                    String errorMsg = UITools.getString(com.quaviro.sled.authentication.R.string.accesstoken_invalid_relogin_please, new Object[0]);
                    AuthManager.logoutAndshowErrorDialog(errorMsg);
                    throw new CustomException(errorMsg);
                }
                try {
                    // After a full login, the result is built from whatever SharedPrefManager
                    // holds once HttpRequestClient.login returns, not from a token response.
                    HttpRequestClient.login();
                    SharedPrefManager.LinkToken at = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken();
                    TokenModel newTokenModel = new TokenModel();
                    newTokenModel.setAccessToken(at.token);
                    newTokenModel.setRefreshToken(getRefreshToken());
                    newTokenModel.setExpiresTime(at.expiresTime);
                    return newTokenModel;
                } catch (Throwable e1) {
                    throw e1;
                }
            }
            throw e;
        }
    }

    /**
     * Converts the relative expires_in in seconds to an absolute epoch-millisecond expiresTime.
     * Example: expiresIn 7200 at now = 1,000,000 ms gives 8,200,000. The 1000L keeps the product
     * in long arithmetic.
     */
    protected static Function<TokenModel, TokenModel> tokenExpiresTimeProcess = new Function<TokenModel, TokenModel>() {
        @Override
        public TokenModel apply(TokenModel tokenModel) throws Exception {
            tokenModel.setExpiresTime(System.currentTimeMillis() + tokenModel.getExpiresIn() * 1000L);
            return tokenModel;
        }
    };

    /**
     * Requests an authorization code for clientId, authenticated by the stored access token as a
     * Bearer header.
     */
    public static Observable<String> createAuthzcode(String clientId){
        return Instance.getAuthzcode("Bearer " + getAccessToken(), clientId).map(new Function<JsonObject, String>() {
            @Override
            public String apply(JsonObject jsonObject) throws Exception {
                // If the response has no string "code" member, the whole JSON text is returned as
                // the code.
                String code = jsonObject.toString();
                try {
                    code = jsonObject.get("code").getAsString();
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return code;
            }
        });
    }

    /**
     * Asks the server to create login sessions for the current access token and returns one cookie
     * model per entry in "tokens".
     */
    public static Observable<List<DLoginCookieModel>> getLoginCookies(){
        String cipherToken = SharedPrefManager.getInstance(BaseApplication.Instance).getCipherToken();
        //人脸登录或cipherToken过长时不传cipherToken
        if(ModuleApiManager.getFaceVerifyApi() != null && ModuleApiManager.getFaceVerifyApi().isLoginByFace(BaseApplication.Instance)
                || cipherToken != null && cipherToken.length() >= 50000){
            // && binds tighter than ||, so the cipher token is blanked either for face login or
            // for a token of 50,000 or more characters. The face check is skipped when that API is
            // absent.
            cipherToken = "";
        }
        return Instance.getLoginCookies(getClientInfoAuthorizationHeader(), ATCompileUtil.ATLogin.SSO_CLIENT_ID, getAccessToken(), cipherToken).map(new Function<JsonObject, List<DLoginCookieModel>>() {
            @Override
            public List<DLoginCookieModel> apply(JsonObject jsonObject) {
                // A response without "tokens" throws a NullPointerException inside map, and the
                // Observable emits it as an error.
                JsonArray tokensJa = jsonObject.get("tokens").getAsJsonArray();
                for(JsonElement je : tokensJa){
                    JsonObject tokenJo = je.getAsJsonObject();
                    long expiresIn = tokenJo.get("expiresIn").getAsLong();
                    long expiresTime = System.currentTimeMillis() + expiresIn * 1000;
                    // The seconds value under "expiresIn" is overwritten with an absolute time in
                    // milliseconds, so the deserialized DLoginCookieModel holds an epoch time in
                    // that field. Example: 3600 at now = 5,000 ms gives 3,605,000.
                    tokenJo.addProperty("expiresIn", expiresTime);
                }

                Type type = new TypeToken<List<DLoginCookieModel>>(){}.getType();
                return GsonFactory.getGson().fromJson(tokensJa, type);
            }
        });
    }

    /**
     * Exchanges the current access token for a token scoped to appClientId, using grant
     * parent_access_token with appClientId as the client_id field.
     */
    public static Observable<TokenModel> authorizeClientToken(String appClientId){
        String imei = ImeiManager.getImeiProvider().getImei();
        return Instance.getToken(null, "parent_access_token", getClientInfoAuthorizationHeader(), null, appClientId, null, null, null, null, getAccessToken(), null, imei).map(tokenExpiresTimeProcess);
    }

    /**
     * Posts the current access token with a tenant id and tenant client id, under the given grant
     * type.
     */
    public static Observable<TokenModel> getTenantAccessToken(String grantType, String tenantId, String tenantClientId){
        return Instance.getTenantAccessToken(grantType, getClientInfoAuthorizationHeader(), getAccessToken(), tenantId, tenantClientId).map(tokenExpiresTimeProcess);
    }

    public static Observable<SsoClientModel> getClientInfo(String clientId){
        return Instance.getClientInfo(clientId);
    }

    public static Observable<IAuthApi.SsoUserInfo> getUserInfo(){
        // getUserInfo sends the stored access token as a Bearer header.
        return Instance.getUserInfo("Bearer " + getAccessToken());
    }

    public static String getLoginToken() throws Throwable {
        // Blocks for the first result. A response without "login_token" throws a
        // NullPointerException to the caller.
        JsonObject jo = RxHelper.getNextFirstResult(Instance.getLoginToken(getClientInfoAuthorizationHeader(), getAccessToken()));
        return jo.get("login_token").getAsString();
    }

    public static String getAccessToken(){
        // Reads storage on every call, so it always reflects the latest token saved by login or
        // refresh.
        return SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
    }

    public static String getRefreshToken(){
        return SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token;
    }

    /**
     * 日志中隐藏token内容，只保留长度
     */
    private static String maskToken(String token){
        // A null token yields the literal text "null", and any other token yields its length, for
        // example "abc" gives "***(3)".
        if(token == null){
            return "null";
        }
        return "***(" + token.length() + ")";
    }

    public interface ISsoService {
        /**
         * Shared by the password login, refresh and parent_access_token grants, which differ only
         * in which arguments are non-null.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<TokenModel> getToken(@Header("LoginMode") String loginMode
                                        , @Field("grant_type") String grantType
                , @Header("Authorization") String authorization
                , @Field("code") String code
                , @Field("client_id") String clientId
                , @Field("client_secret") String clientSecret
                , @Field("username") String username
                , @Field("password") String password
                , @Field("refresh_token") String refreshToken
                , @Field("access_token") String accessToken
                , @Field("encrypt_type")String encryptType
                , @Header("x-imei")String imei);

        /**
         * Sends every map entry as a form field, which lets callers add grant-specific parameters.
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<TokenModel> getTokenExtra(@Header("LoginMode") String loginMode
                , @Header("Authorization") String authorization
                , @FieldMap Map<String,String> paramMap
                , @Header("x-imei")String imei);

        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<TokenModel> getTenantAccessToken(@Field("grant_type") String grantType
                , @Header("Authorization") String authorization
                , @Field("access_token") String accessToken
                , @Field("tenant_id") String tenantId
                , @Field("tenant_client_id") String tenantClientId);

        @GET("oauth2/userinfo")
        Observable<IAuthApi.SsoUserInfo> getUserInfo(@Header("Authorization") String authorization);

        @GET("clientinfo/{clientId}")
        Observable<SsoClientModel> getClientInfo(@Path("clientId") String clientId);

        @GET("oauth2/logintoken")
        Observable<JsonObject> getLoginToken(@Header("Authorization") String authorization
                , @Query("access_token") String accessToken);

        /**
         * The fixed query parameters go with every call, and client_id, access_token and
         * cipher_token are added after them.
         */
        @GET("oauth2/authorize?response_type=create_session&redirect_uri=A&logout_uri=A&responseJson=true")
        Observable<JsonObject> getLoginCookies(@Header("Authorization") String authorization
                , @Query("client_id") String clientId
                , @Query("access_token") String accessToken
                , @Query("cipher_token")String cipherToken);

        @GET("oauth2/authzcode")
        Observable<JsonObject> getAuthzcode(@Header("Authorization") String authorization, @Query("client_id") String clientId);
    }

    /**
     * Wraps every call made through Instance. Any Throwable in its handling, including a failed
     * re-login or refresh, reaches the caller as an IOException, since intercept may only throw
     * that.
     */
    public static class SsoAuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request request = chain.request();
                Response response = chain.proceed(request);
                if (response.code() == 401) {
                    // Token-endpoint posts without access_token are returned untouched, so their
                    // 401 reaches the caller and handleLoginError.
                    if(!isLoginRequest(request)) {
                        // Defaults to a token refresh when the body is not JSON or has no
                        // "referral".
                        String referralType = REFERRAL_TYPE_REFRESH_TOKEN;
                        String errorMsg = "未知错误";
                        try {
                            String responseText = response.body().string();
                            // The message falls back to "未知错误:" plus the raw body, and
                            // error_description replaces it when present.
                            errorMsg += ":" + responseText;
                            JSONObject json = new JSONObject(responseText);
                            referralType = JsonUtil.getString(json, "referral", referralType);
                            errorMsg = JsonUtil.getString(json, "error_description", errorMsg);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        if (REFERRAL_TYPE_RETRY.equals(referralType)) {
                            // "retry" resends the same request once and returns that result
                            // whatever its status.
                            response = chain.proceed(request);
                        } else if (REFERRAL_TYPE_RELOGIN_LOGOUT.equals(referralType)) {
                            // "relogin" logs out and returns the original 401 response.
                            HttpRequestClient.logoutWithServerRefuse(errorMsg);
                        } else if(REFERRAL_TYPE_RELOGIN_AUTO.equals(referralType)
                                && !isRefreshTokenRequest(request)){
                            response = handleReferralTypeReloginAuto(chain, request);
                        } else {
                            response = handleReferralTypeRefreshToken(chain, request);
                        }
                    }
                }

                return response;
            }catch (Throwable e){
                e.printStackTrace();
                throw new IOException(e);
            }
        }

        /**
         * Logs in fully, then swaps any access_token and refresh_token parameters for the newly
         * stored values. The Authorization header is left unchanged here.
         */
        protected Response handleReferralTypeReloginAuto(Chain chain, Request request) throws Throwable {
            HttpRequestClient.login();
            Request.Builder newRequestBuilder = request.newBuilder();
            replaceParams(request, newRequestBuilder, "access_token", getAccessToken());
            replaceParams(request, newRequestBuilder, "refresh_token", getRefreshToken());
            return chain.proceed(newRequestBuilder.build());
        }

        /**
         * Refreshes the token, then updates access_token in the query or form. Only if no such
         * parameter exists is the Authorization header replaced with a Bearer header. Example: GET
         * oauth2/userinfo has only the header, so the header is replaced.
         */
        protected Response handleReferralTypeRefreshToken(Chain chain, Request request) throws Throwable {
            HttpRequestClient.updateToken();
            Request.Builder newRequestBuilder = request.newBuilder();
            boolean isFind = replaceParams(request, newRequestBuilder, "access_token", getAccessToken());
            if(!isFind){
                newRequestBuilder.removeHeader("Authorization").header("Authorization", "Bearer " + getAccessToken());
            }
            return chain.proceed(newRequestBuilder.build());
        }

        /**
         * 替换下原请求中参数
         */
        protected boolean replaceParams(Request request, Request.Builder newRequestBuilder, String key, String newAccessToken){
            boolean isFind = false;
            if("GET".equals(request.method())){
                HttpUrl httpUrl = request.url();
                if(!TextUtils.isEmpty(httpUrl.queryParameter(key))){
                    //找到参数，进行替换
                    HttpUrl.Builder newHttpUrlBuilder = httpUrl.newBuilder()
                            .removeAllQueryParameters(key).addQueryParameter(key, newAccessToken);
                    newRequestBuilder.url(newHttpUrlBuilder.build());
                    isFind = true;
                }
            }else if("POST".equals(request.method())
                    && request.body() instanceof FormBody){
                FormBody formBody = (FormBody)request.body();
                if(!TextUtils.isEmpty(OkHttpClientFactory.getFormBodyValue(formBody, key))) {
                    //找到参数，进行替换
                    FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
                    int len = formBody.size();
                    for(int i = 0; i < len; i++){
                        String name = formBody.name(i);
                        String value = formBody.value(i);
                        if(key.equals(name)){
                            value = newAccessToken;
                        }
                        newFormBodyBuilder.add(name, value);
                    }
                    newRequestBuilder.post(newFormBodyBuilder.build());
                    isFind = true;
                }
            }
            return isFind;
        }

        /**
         * 判断是否Sso登录请求
         */
        protected static boolean isLoginRequest(Request request){
            boolean result = false;
            if(request.url().toString().endsWith("oauth2/token")
                    && request.body() instanceof FormBody){
                FormBody formBody = (FormBody)request.body();
                if(TextUtils.isEmpty(OkHttpClientFactory.getFormBodyValue(formBody, "access_token"))){
                    result = true;
                }
            }
            return result;
        }

        /**
         * 判断是否刷新token请求
         */
        protected static boolean isRefreshTokenRequest(Request request){
            boolean result = false;
            if(request.url().toString().endsWith("oauth2/token")
                    && request.body() instanceof FormBody){
                FormBody formBody = (FormBody)request.body();
                String grantType = OkHttpClientFactory.getFormBodyValue(formBody, "grant_type");
                if(REFERRAL_TYPE_REFRESH_TOKEN
                        .equals(grantType)){
                    result = true;
                }
            }
            return result;
        }
    }

}
