/*
 * Adapts the shared SsoClient to this app. Login state and logout go to the auth module, and the
 * token pair is read from shared preferences.
 */
package bingo.link.appcontainer.auth;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sso.TokenModel;
import com.quaviro.sso.client.SsoClient;

public class LinkSsoClient extends SsoClient {


    public static LinkSsoClient getInstance() {
        // The cast requires the SsoClient singleton to have been set up as a LinkSsoClient;
        // otherwise it throws ClassCastException.
        return (LinkSsoClient) SsoClient.getInstance();
    }

    @Override
    public boolean isLogin() {
        return ModuleApiManager.getAuthApi().isLogin();
    }

    @Override
    public TokenModel getToken() {
        SharedPrefManager sp = SharedPrefManager.getInstance(BaseApplication.Instance);
        TokenModel tokenModel = new TokenModel();
        // Each call builds a fresh TokenModel from the currently stored access and refresh tokens.
        tokenModel.setAccessToken(sp.getAccessToken().token);
        tokenModel.setRefreshToken(sp.getRefreshToken().token);
        return tokenModel;
    }

    @Override
    public TokenModel autoLogin() throws Throwable {
        // Refreshes the stored token through the HTTP client, then reads the new pair back from
        // shared preferences.
        HttpRequestClient.updateToken();
        return getToken();
    }

    @Override
    public void logout() {
        ModuleApiManager.getAuthApi().logout();
    }
}
