/*
 * Caches one access token and reloads it shortly before expiry. getAccessToken picks the source:
 * the login token in shared preferences, a client token from the auth API, or a tenant token when
 * DUserModel.isSameCompany rejects eCode. refreshAccessToken forces a reload. Both methods hold
 * the instance lock, so concurrent callers wait for a single fetch and then share its result.
 */
package bingo.lightapp;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

public class TokenManager {
    public static final String LINK_CLIENT_ID = ATCompileUtil.ATLogin.SSO_CLIENT_ID;


    public static String TENANT_TOKEN_CREDENTIALS = "token_tenant_credentials";

    protected String clientId;
    protected String eCode;

    protected TokenModel tokenModel;

    public TokenManager(String clientId) {
        this.clientId = clientId;
    }

    public TokenManager(String clientId, String eCode) {
        this.clientId = clientId;
        this.eCode = eCode;
    }

    public  String getAccessToken(){
        synchronized (this) {
            long validTime = 10000; //提前10秒删除旧的令牌
            // With validTime set to 10000 ms, a token expiring at 100000 is replaced from time
            // 90001 on.
            if (tokenModel == null || System.currentTimeMillis() > tokenModel.getExpiresTime() - validTime) {
                if (DUserModel.isSameCompany(eCode)) {
                    // An empty clientId becomes the link client id, which reads the stored login
                    // token. Other clients use the auth API and fall back to that stored token if
                    // the call throws. A failed tenant fetch leaves null, which is retried on the
                    // next call.
                    if(TextUtils.isEmpty(clientId)){
                        clientId = LINK_CLIENT_ID;
                    }
                    if(LINK_CLIENT_ID.equals(clientId)){
                        tokenModel = getLinkToken();
                    }else{
                        try {
                            tokenModel = ModuleApiManager.getAuthApi().authorizeClientAccessToken(clientId);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            tokenModel = getLinkToken();
                        }
                    }
                } else {
                    try {
                        tokenModel = ModuleApiManager.getAuthApi().getTenantAccessToken(TENANT_TOKEN_CREDENTIALS, eCode, clientId);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        tokenModel = null;
                    }
                }
            }
            return tokenModel == null ? null : tokenModel.getAccessToken();
        }
    }

    public void refreshAccessToken() throws Exception {
        synchronized (this) {
            // The HTTP client updates its token before the cache is cleared, so the following
            // getAccessToken reloads from the updated state; re-entering the same lock from here
            // is allowed.
            HttpRequestClient.updateToken();
            tokenModel = null;
            getAccessToken();
        }
    }

    protected TokenModel getLinkToken(){
        TokenModel tokenModel = new TokenModel();
        SharedPrefManager.LinkToken linkToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken();
        tokenModel.setAccessToken(linkToken.token);
        tokenModel.setExpiresTime(linkToken.expiresTime);
        return tokenModel;
    }

}
