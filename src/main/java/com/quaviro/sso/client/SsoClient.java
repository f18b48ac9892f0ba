package com.quaviro.sso.client;

import android.util.Base64;

import com.quaviro.sso.SsoConfig;
import com.quaviro.sso.TokenModel;
import com.quaviro.utils.ServiceLoaderHelper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SSO session as the light-app container sees it. The app provides the implementation
 * (a service of this class); getInstance finds it once.
 */
public abstract class SsoClient {
    private static SsoClient instance;

    public static synchronized SsoClient getInstance() {
        if (instance == null)
            instance = ServiceLoaderHelper.load(SsoClient.class);
        return instance;
    }

    public abstract boolean isLogin();

    public abstract TokenModel getToken();

    /** Signs in again without asking the user, giving the new tokens. */
    public abstract TokenModel autoLogin() throws Throwable;

    public abstract void logout();

    /**
     * A token for another client (a light app with its own client id), issued by the SSO server
     * in exchange for the current access token.
     */
    public TokenModel authorizeClientToken(String clientId, String clientSecret) throws Throwable {
        SsoConfig config = SsoConfig.Companion.getInstance();
        FormBody body = new FormBody.Builder()
                .add("grant_type", "parent_access_token")
                .add("client_id", clientId)
                .add("access_token", getToken().getAccessToken())
                .build();
        String basic = "Basic " + Base64.encodeToString((clientId + ":" + clientSecret).getBytes("UTF-8"), Base64.NO_WRAP);
        Request request = new Request.Builder().url(config.getBaseUrl() + "oauth2/token")
                .header("Authorization", basic).post(body).build();
        OkHttpClient.Builder builder = config.getOkHttpClientBuilder();
        OkHttpClient client = builder != null ? builder.build() : new OkHttpClient();
        Response response = client.newCall(request).execute();
        String text = response.body() == null ? "" : response.body().string();
        if (!response.isSuccessful())
            throw new IllegalStateException("code:" + response.code() + ",body:" + text);
        JSONObject json = new JSONObject(text);
        TokenModel tokenModel = new TokenModel();
        tokenModel.setAccessToken(json.optString("access_token", null));
        tokenModel.setRefreshToken(json.optString("refresh_token", null));
        tokenModel.setExpiresIn(json.optLong("expires_in"));
        return tokenModel;
    }
}
