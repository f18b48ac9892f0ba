/*
 * Shows a screen where the logged-in user approves a sign-in request from another app, which is
 * named by the package_name, activity_action_name and client_id extras. onCreate checks those
 * extras. If no one is logged in it waits for a login; otherwise it loads the client's icon and
 * name. Approving through the login button does one of two things: for the built-in client id it
 * returns the stored access and refresh tokens, and for other ids it requests an authorization
 * code from SsoService. Every outcome goes through callback, which either sets the activity result
 * or launches the caller's activity, and then finishes. isAuthorizing and getAuthCodeSubscription
 * let authorize and cancelAuthorize turn the login button into a cancel button and back.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.http.SsoClientModel;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

public class AuthorizeLoginActivity extends CMBaseActivity {
    /**
     * These result codes go back to the caller in the "resultCode" extra. 200 means success, 100
     * means the user cancelled, and 101 to 104 each name a stage where the flow failed.
     */
    public static final int RESPONSE_OK = 200;
    public static final int RESPONSE_CANCEL = 100;
    public static final int RESPONSE_ERROR_LOAD_CLIENT_FAIL = 101;
    public static final int RESPONSE_ERROR_CLIENT_UNABLED = 102;
    public static final int RESPONSE_ERROR_REQUEST_FAIL = 103;
    public static final int RESPONSE_ERROR_ILLEGAL_ARGUMENT = 104;

    protected View backView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View bodyLayout;
    protected ImageView appIconView;
    protected TextView appNameView;
    protected ImageView userPhotoView;
    protected TextView userNameView;
    protected View loginView;
    protected TextView loginTextView;
    protected ProgressBar progressbar;

    /**
     * These three values come from the launching intent and are copied into the relaunch intent
     * when login has to happen first.
     */
    protected String thirdPartyPackageName;
    protected String thirdPartyActivityActionName;
    protected String clientId;
    /**
     * True from the moment an authorization code is requested until cancelAuthorize runs; the
     * login button reads it to choose between starting and cancelling.
     */
    protected boolean isAuthorizing;
    /**
     * Assigned in onSubscribe so that cancelAuthorize can dispose a pending code request; it stays
     * null on the built-in client path.
     */
    protected Disposable getAuthCodeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        thirdPartyPackageName = intent.getStringExtra("package_name");
        thirdPartyActivityActionName = intent.getStringExtra("activity_action_name");
        clientId = intent.getStringExtra("client_id");
        // Each check overwrites the previous message, so when several extras are missing only the
        // last one checked is reported. For example, if both package_name and client_id are
        // missing, the message is "client_id required".
        String illegalArgument = null;
        if(TextUtils.isEmpty(thirdPartyPackageName)){
            illegalArgument = "package_name required";
        }
        if(TextUtils.isEmpty(thirdPartyActivityActionName)){
            illegalArgument = "activity_action_name required";
        }
        if(TextUtils.isEmpty(clientId)){
            illegalArgument = "client_id required";
        }
        // This callback runs before any layout is set. If activity_action_name was the missing
        // extra, callback falls back to setResult and finish instead of launching the caller.
        if(!TextUtils.isEmpty(illegalArgument)){
            Intent result = new Intent();
            result.putExtra("error", "Illegal Argument");
            result.putExtra("error_description", illegalArgument);
            this.callback(RESPONSE_ERROR_ILLEGAL_ARGUMENT, result);
            return;
        }

        // With no one logged in, no layout is loaded here. After a later login, the listener
        // reopens this screen from the activity it receives, carrying the same three extras so
        // validation passes again.
        if(!ModuleApiManager.getAuthApi().isLogin()){
            ModuleApiManager.getAuthApi().logout();
            ModuleApiManager.getAuthApi().addLoggedListener(new Method.Action1<Activity>() {
                @Override
                public void invoke(Activity activity) {
                    Intent loginIntent = new Intent(activity, AuthorizeLoginActivity.class);
                    loginIntent.putExtra("package_name", thirdPartyPackageName);
                    loginIntent.putExtra("activity_action_name", thirdPartyActivityActionName);
                    loginIntent.putExtra("client_id", clientId);
                    activity.startActivity(loginIntent);
                }
            });
            return;
        }

        // loadClientInfo changes bodyLayout and the other views, so it must run after the layout
        // is set.
        setContentView(R.layout.authorize_login_activity);
        this.loadClientInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        bodyLayout = findViewById(R.id.body_layout);
        appIconView = (ImageView)findViewById(R.id.app_icon_view);
        appNameView = (TextView)findViewById(R.id.app_name_view);
        userPhotoView = (ImageView)findViewById(R.id.user_photo_view);
        userNameView = (TextView)findViewById(R.id.user_name_view);
        loginView = findViewById(R.id.login_view);
        loginTextView = (TextView)findViewById(R.id.login_text_view);
        progressbar = (ProgressBar)findViewById(R.id.progressbar);

        // Swipe gestures are turned off; the refresh spinner is driven only from code while client
        // info loads.
        swipeRefreshLayout.setEnabled(false);
        headBarTitleView.setText(UITools.getString(R.string._N_Login, UITools.getString(R.string._app_name)));

        // The name and avatar shown belong to the user currently logged in, next to the client
        // being approved.
        DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        userNameView.setText(userModel.getName());
        ModuleApiManager.getContactApi().setAvatar(userPhotoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userModel.getUserId(), userModel.getName());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any pending code request is disposed before cancellation is reported, so its
                // callbacks cannot deliver a second result.
                AuthorizeLoginActivity.this.cancelAuthorize();
                AuthorizeLoginActivity.this.callback(RESPONSE_CANCEL, null);
            }
        });

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is in flight the same button acts as cancel: authorize relabels
                // it to cancel, and cancelAuthorize restores the login label.
                if(isAuthorizing)
                    AuthorizeLoginActivity.this.cancelAuthorize();
                else
                    authorize();
            }
        });
    }

    protected void loadClientInfo(){
        // The body stays hidden until the client's icon and name are known. On any failure it is
        // never shown, and callback finishes the screen.
        bodyLayout.setVisibility(View.INVISIBLE);
        // The built-in client id is resolved locally through the package manager with no network
        // request. Any exception, including a signature mismatch or a package that is not
        // installed, ends with RESPONSE_ERROR_LOAD_CLIENT_FAIL.
        if(ATCompileUtil.ATLogin.SSO_CLIENT_ID.equals(clientId)) {
            try {
                PackageManager pm = getPackageManager();
                // The built-in client id hands over this app's own tokens: only to an app signed as this one.
                if(pm.checkSignatures(getPackageName(), thirdPartyPackageName) != PackageManager.SIGNATURE_MATCH)
                    throw new SecurityException(thirdPartyPackageName + " is not signed as this app");
                PackageInfo pi = pm.getPackageInfo(thirdPartyPackageName, 0);
                ApplicationInfo ai = pi.applicationInfo;
                appIconView.setImageDrawable(ai.loadIcon(pm));
                appNameView.setText(ai.loadLabel(pm));
                bodyLayout.setVisibility(View.VISIBLE);
            } catch (Throwable e){
                e.printStackTrace();
                AuthorizeLoginActivity.this.callback(RESPONSE_ERROR_LOAD_CLIENT_FAIL, null);
            }
        } else {
            // Other client ids are looked up on the SSO server on an IO thread. Results arrive on
            // the main thread so the views can be updated.
            swipeRefreshLayout.setRefreshing(true);
            SsoService.getClientInfo(clientId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SsoClientModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            swipeRefreshLayout.setRefreshing(false);
                            // An HTTP error carries a response body, which
                            // callbackRequestFailResult parses into error fields. Other failures
                            // report the code with no details.
                            if(e instanceof HttpException){
                                HttpException httpException = (HttpException)e;
                                callbackRequestFailResult(RESPONSE_ERROR_LOAD_CLIENT_FAIL, httpException.response());
                            } else {
                                AuthorizeLoginActivity.this.callback(RESPONSE_ERROR_LOAD_CLIENT_FAIL, null);
                            }
                        }

                        @Override
                        public void onNext(SsoClientModel value) {
                            // A disabled client ends the flow with RESPONSE_ERROR_CLIENT_UNABLED
                            // before anything is shown.
                            if(!value.isEnable()){
                                AuthorizeLoginActivity.this.callback(RESPONSE_ERROR_CLIENT_UNABLED, null);
                                return;
                            }

                            // The logo is optional. When present, its relative URI is joined to
                            // the SSO base URL; otherwise the icon view is left as the layout sets
                            // it.
                            if(!TextUtils.isEmpty(value.getLogoUri())) {
                                String logoPath = HttpRequestClient.packUrl(ATCompileUtil.SSO_URL, value.getLogoUri());
                                BGImageLoader.getInstance().displayImage(logoPath, appIconView);
                            }
                            appNameView.setText(value.getName());
                            bodyLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    protected void authorize(){
        // For the built-in client, the stored access and refresh tokens and their expiry times are
        // returned at once. loadClientInfo only showed the body for this id after the caller's
        // signature matched this app's.
        if(ATCompileUtil.ATLogin.SSO_CLIENT_ID.equals(clientId)) {
            Intent resultIntent = new Intent();
            SharedPrefManager.LinkToken accessToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken();
            resultIntent.putExtra("accessToken", accessToken.token);
            resultIntent.putExtra("accessTokenExpiresTime", accessToken.expiresTime);
            SharedPrefManager.LinkToken refreshToken = SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken();
            resultIntent.putExtra("refreshToken", refreshToken.token);
            resultIntent.putExtra("refreshTokenExpiresTime", refreshToken.expiresTime);
            AuthorizeLoginActivity.this.callback(RESPONSE_OK, resultIntent);
        } else {
            // Other clients receive a one-time authorization code from the server instead of
            // tokens, and the button switches to cancel while the request runs.
            isAuthorizing = true;
            progressbar.setVisibility(View.VISIBLE);
            loginTextView.setText(AuthorizeLoginActivity.this.getText(R.string.cancel));
            SsoService.createAuthzcode(clientId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            getAuthCodeSubscription = d;
                        }

                        @Override
                        public void onNext(String value) {
                            // The code is passed back under the "code" extra together with
                            // RESPONSE_OK.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("code", value);
                            AuthorizeLoginActivity.this.callback(RESPONSE_OK, resultIntent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An HTTP error ends the flow with RESPONSE_ERROR_REQUEST_FAIL and the
                            // server's error fields. Any other error only resets the button,
                            // leaving the screen open so the user can try again.
                            if(e instanceof HttpException){
                                HttpException httpException = (HttpException)e;
                                callbackRequestFailResult(RESPONSE_ERROR_REQUEST_FAIL, httpException.response());
                            } else {
                                cancelAuthorize();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Also runs when no request was started, because the subscription is checked for null and for
     * already being disposed before dispose is called.
     */
    protected void cancelAuthorize(){
        isAuthorizing = false;
        if(getAuthCodeSubscription != null && !getAuthCodeSubscription.isDisposed())
            getAuthCodeSubscription.dispose();
        progressbar.setVisibility(View.GONE);
        loginTextView.setText(AuthorizeLoginActivity.this.getText(R.string.sure_login));
    }

    /**
     * Expects a JSON error body with "error" and "error_description" strings. If reading or
     * parsing fails, or either key is missing, error becomes "unkonw" and the description holds
     * the status code and raw body. For example, a 500 with body "oops" gives "statusCode:500 \n
     * responseText:oops".
     */
    protected void callbackRequestFailResult(int resultCode, Response response){
        String error;
        String error_description;
        String body = null;
        try {
            body = response.errorBody().string();
            JSONObject jsonObject = new JSONObject(body);
            error = jsonObject.getString("error");
            error_description = jsonObject.getString("error_description");
        }catch (Throwable e){
            e.printStackTrace();
            error = "unkonw";
            error_description = String.format("statusCode:%s \n responseText:%s", response.code(), body);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("error", error);
        resultIntent.putExtra("error_description", error_description);
        this.callback(resultCode, resultIntent);
    }

    /**
     * Every outcome of the screen passes through here, and the screen finishes in both branches. A
     * null intent is replaced by an empty one so resultCode can always be attached.
     */
    protected void callback(int resultCode, Intent intent){
        if(intent == null)
            intent = new Intent();
        intent.putExtra("resultCode", resultCode);
        if(TextUtils.isEmpty(thirdPartyActivityActionName)){
            AuthorizeLoginActivity.this.setResult(resultCode, intent);
            AuthorizeLoginActivity.this.finish();
            return;
        }
        // The result is delivered by launching the caller's activity by package and action, rather
        // than as an activity result.
        intent.setPackage(thirdPartyPackageName);
        intent.setAction(thirdPartyActivityActionName);
        AuthorizeLoginActivity.this.startActivity(intent);
        AuthorizeLoginActivity.this.finish();
    }
}
