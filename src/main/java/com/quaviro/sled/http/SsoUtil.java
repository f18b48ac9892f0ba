/*
 * Checks an account and password against the SSO token endpoint and reports the outcome through a
 * blocking progress dialog. isAccountPasswordRight shows the dialog, runs tryAuth on an IO thread,
 * and handles its AuthenticationResult on the main thread, where a non-null authentication means
 * success. tryAuth posts a password-grant form. A 200 reply becomes an Authentication built from
 * the token JSON; any other status fills the error fields. tryAuth catches its own exceptions, so
 * failures normally come back as a result rather than as a stream error.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.text.TextUtils;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.Token;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SsoUtil {
    /**
     * Holds the outcome of one tryAuth call: authentication is set only for an HTTP 200 reply, and
     * errorMsg is left null when an exception other than a socket timeout was caught.
     */
    private static class AuthenticationResult {
        Authentication authentication;

        private String error;
        private String errorCode;
        private String errorMsg;
    }

    /**
     * Both callbacks are optional; a null one is skipped, and the dialog still shows the result.
     */
    public static void isAccountPasswordRight(Context context, String account, String password, Method.Action successAction, Method.Action1<String> failAction) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        Observable.create(new ObservableOnSubscribe<AuthenticationResult>() {
            @Override
            public void subscribe(ObservableEmitter<AuthenticationResult> emitter) throws Exception {
                // This runs on the IO scheduler chosen below, so the blocking HTTP call in tryAuth
                // stays off the main thread.
                AuthenticationResult authenticationResult = tryAuth(account, password);
                emitter.onNext(authenticationResult);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AuthenticationResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AuthenticationResult result) {
                        // Success is judged by a non-null authentication alone; the error and
                        // errorCode fields are not read here.
                        if (result.authentication != null) {
                            // The success action is handed to the dialog rather than called
                            // directly, so it runs through the dialog's callback after the success
                            // message.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.verify_success), new Method.Action() {
                                @Override
                                public void invoke() {
                                    if(successAction != null)
                                        successAction.invoke();
                                }
                            });
                        } else {
                            // Falls back to the generic verify_fail text when tryAuth left
                            // errorMsg empty, for example after a caught exception that was not a
                            // timeout.
                            final String errorMsg = TextUtils.isEmpty(result.errorMsg)
                                    ? UITools.getLocaleTextResource(R.string.verify_fail) :
                                    result.errorMsg;
                            // The same text shown in the dialog is passed to failAction, so
                            // callers receive what the user saw.
                            progressDialog.error(errorMsg, new Method.Action() {
                                @Override
                                public void invoke() {
                                    if(failAction != null)
                                        failAction.invoke(errorMsg);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when an error escapes tryAuth's catch; ordinary failures arrive
                        // through onNext instead.
                        progressDialog.error(e.getMessage(), new Method.Action() {
                            @Override
                            public void invoke() {
                                if(failAction != null)
                                    failAction.invoke(e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Performs one blocking password-grant request and does not rethrow any Exception, so the
     * caller must run it off the main thread.
     */
    private static AuthenticationResult tryAuth(String account, String password) {
        AuthenticationResult authenticationResult = new AuthenticationResult();
        try {
            // Used below for connect, write and read, so a stalled server gives up after 33
            // seconds in any phase and lands in the SocketTimeoutException branch.
            long timeoutSecond = 33L;
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("username", account)
                    .add("password", password)
                    .add("grant_type", "password");
            FormBody formBody = formBodyBuilder.build();
            // The token path is appended to the build-time SSO_URL, and the Authorization value
            // comes from SsoService rather than from a user token.
            Request.Builder builder = new Request.Builder()
                    .url(ATCompileUtil.SSO_URL + "/oauth2/token")
                    .post(formBody)
                    .addHeader("skipAuthorization", "1")
                    .addHeader("skip401", "1")
                    .addHeader("Authorization",
                            SsoService.getClientInfoAuthorizationHeader());

            Request request = builder.build();


            Call call = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                    .connectTimeout(timeoutSecond, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSecond, TimeUnit.SECONDS)
                    .readTimeout(timeoutSecond, TimeUnit.SECONDS).build().newCall(request);

            Response response = call.execute();
            int code = response.code();
            // The body is read before the status check because both branches parse it: as token
            // JSON on 200, as an error object otherwise.
            String responseText = response.body().string();
            if (code == 200) {
                Authentication authentication = new Authentication();
                // The access token keeps the server's expires-in value, while the refresh token
                // below gets a fixed lifetime.
                TokenModel tokenModel = new Gson().fromJson(responseText, TokenModel.class);
                authentication.setAccessToken(new Token(tokenModel.getAccessToken(),
                        tokenModel.getExpiresIn()));
                authentication.setRefreshToken(new Token(tokenModel.getRefreshToken(), 2592000000L));
                authentication.seteCode(tokenModel.geteCode());
                authentication.setMode("ok");
                authentication.setCipherToken(tokenModel.getCipherToken());
                authentication.setToken(new Token());
                authenticationResult.authentication = authentication;
            } else {
                // A non-JSON error body makes this constructor throw; the catch then returns a
                // result with no message, which the caller shows as verify_fail.
                JSONObject jsonObject = new JSONObject(responseText);
                String errorMsg = jsonObject.optString("error_description");
                String error = jsonObject.optString("error");
                String errorCode = jsonObject.optString("error_code");
                // error_description is preferred as the user-facing text; when it is missing the
                // status is used instead, so a 500 reply gives request error code:500.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "request error code:" + code;
                } else if ("invalid_grant".equals(error)) {
                    if ("user_locked".equals(errorCode)) {
                        // account locked
                    }
                }

                authenticationResult.authentication = null;
                authenticationResult.error = error;
                authenticationResult.errorCode = errorCode;
                authenticationResult.errorMsg = errorMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only timeouts get a specific message; every other exception leaves errorMsg null,
            // and the caller shows its generic text.
            if (e instanceof SocketTimeoutException) {
                authenticationResult.errorMsg = UITools.getLocaleTextResource(R.string.request_timeout_try_later);
            }
        }
        return authenticationResult;
    }
}
