/*
 * Performs token requests against the SSO server with OkHttp and turns a 200 answer into an
 * Authentication holding access and refresh tokens. idNumberLogin sends an identity string,
 * SM2-encrypted or Base64-encoded depending on the configured type, under grant type "secvpn".
 * accountPasswordLogin sends username and password under the password grant. Both default the URL
 * to the SSO /oauth2/token endpoint and send the skip401 and client Authorization headers. A
 * non-200 answer becomes an AuthenticationException carrying error_description or the status code.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationException;
import bingo.sso.client.android.Token;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.LogPrint;
import com.google.gson.Gson;

import java.io.IOException;

import net.bingosoft.link.secure.crypto.sm2.LinkSM2;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录工具
 */
public class LoginUtil {

    private static final String TAG = "AuthenticationLoginUtil";

    /**
     * A blank loginUrl falls back to the SSO token endpoint. A blank identity triggers the auth
     * module's cancellation before the exception is thrown, so no request is sent.
     */
    public static Authentication idNumberLogin(String loginUrl, String identity) throws IOException, JSONException {
        LogPrint.debug(TAG, "idNumberLogin ssoUrl:" + loginUrl + "\t" +  DateUtil.generateMillisecondStr());
        try {
            if (TextUtils.isEmpty(loginUrl)){
                loginUrl = ATCompileUtil.SSO_URL+"/oauth2/token";
            }
            if(TextUtils.isEmpty(identity)){
                ModuleApiManager.getAuthApi().cancellation(CMBaseApplication.Instance);
                throw new AuthenticationException("no identity");
            }

            String encryptIdentity;
            // SM2 encryption applies only when the configured type is SM2; any other type falls
            // back to Base64, which only encodes the identity.
            if(ATCompileUtil.ATLogin.LOGIN_ENCRYPT_TYPE == ATCompileUtil.LoginEncryptType.SM2){
                encryptIdentity = LinkSM2.encryptString(identity);
            }else {
                encryptIdentity =  Base64Util.encodeToString(identity);
            }
            FormBody.Builder builder = new FormBody.Builder()
                    .add("str_bill", encryptIdentity)
                    .add("grant_type","secvpn")
                    ;
            // Client id and secret are added as form fields only when configured, so empty values
            // are left out rather than sent blank.
            if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.SSO_CLIENT_ID)){
                builder.add("client_id",ATCompileUtil.ATLogin.SSO_CLIENT_ID);
            }
            if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.SSO_CLIENT_SECRET)){
                builder.add("client_secret",ATCompileUtil.ATLogin.SSO_CLIENT_SECRET);
            }
            FormBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(loginUrl)
                    .post(requestBody)
                    .addHeader("skip401","1")
                    .addHeader("Authorization", SsoService.getClientInfoAuthorizationHeader())
                    .build();
            // A new OkHttpClient is built for each call, so this request runs with default
            // settings and not with any shared client's interceptors or timeouts.
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();
            int httpCode = response.code();
            // The body is read in full before the status is checked, so the same text serves as
            // token JSON on success and as error JSON otherwise.
            String json = response.body().string();
            if (httpCode == 200) {
                Authentication authentication = new Authentication();
                Gson gson = new Gson();
                TokenModel tokenModel = gson.fromJson(json, TokenModel.class);
                // The access token takes its lifetime from the parsed response, while the refresh
                // token gets a fixed constant instead of a value from the server.
                Token token = new Token(tokenModel.getAccessToken(), tokenModel.getExpiresIn());
                Token refresh = new Token(tokenModel.getRefreshToken(), -1702967296L);
                authentication.setAccessToken(token);
                authentication.setRefreshToken(refresh);
                authentication.seteCode(tokenModel.geteCode());
                authentication.setMode("ok");
                authentication.setToken(new Token());
                return authentication;
            } else {
                LogPrint.debug(TAG, "idNumberLogin response:" + json);
                // A non-JSON error body makes the JSONObject constructor throw a JSONException,
                // which replaces the AuthenticationException.
                JSONObject jsonObject = new JSONObject(json);
                String errorMessage = jsonObject.optString("error_description");
                if (TextUtils.isEmpty(errorMessage)){
                    errorMessage = "request error code:" + httpCode;
                }
                throw new AuthenticationException(errorMessage);
            }
        }catch (Exception e){
            // Exceptions are printed and rethrown unchanged, so callers receive the original
            // exception type.
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * 账号密码登录
     */
    public static Authentication accountPasswordLogin(String loginUrl, String account, String password) throws IOException, JSONException {
        // Follows the same flow as idNumberLogin, but with plain username and password form fields
        // and no client_id or client_secret fields; if either credential is blank, cancellation
        // runs and the method throws before any request.
        try {
            if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
                ModuleApiManager.getAuthApi().cancellation(CMBaseApplication.Instance);
                throw new AuthenticationException("no identity");
            }

            FormBody.Builder builder = new FormBody.Builder()
                    .add("username",account)
                    .add("password",password)
                    .add("grant_type","password")
                    ;
            if(TextUtils.isEmpty(loginUrl)){
                loginUrl = ATCompileUtil.SSO_URL + "/oauth2/token";
            }
            FormBody requestBody = builder.build();
            Request request =new Request.Builder()
                    .url(loginUrl)
                    .post(requestBody)
                    .addHeader("skip401","1")
                    .addHeader("Authorization", SsoService.getClientInfoAuthorizationHeader())
                    .build();
            OkHttpClient okHttpClient=new OkHttpClient();
            Response response=okHttpClient.newCall(request).execute();
            int httpCode=response.code();
            String json = response.body().string();
            if (httpCode == 200) {
                Authentication authentication = new Authentication();
                Gson gson = new Gson();
                TokenModel tokenModel = gson.fromJson(json, TokenModel.class);
                Token token = new Token(tokenModel.getAccessToken(), tokenModel.getExpiresIn());
                Token refresh = new Token(tokenModel.getRefreshToken(), -1702967296L);
                authentication.setAccessToken(token);
                authentication.setRefreshToken(refresh);
                authentication.seteCode(tokenModel.geteCode());
                authentication.setMode("ok");
                authentication.setToken(new Token());
                return authentication;
            } else {
                // Unlike idNumberLogin, the error body is parsed without being logged first.
                JSONObject jsonObject = new JSONObject(json);
                String errorMessage = jsonObject.optString("error_description");
                if(TextUtils.isEmpty(errorMessage)){
                    errorMessage = "request error code:"+httpCode;
                }
                throw new AuthenticationException(errorMessage);
            }

        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }


}
