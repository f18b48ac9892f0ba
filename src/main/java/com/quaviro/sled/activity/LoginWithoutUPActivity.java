/*
 * Loads the SSO authorize page in a WebView with JavaScript on and watches for a redirect to
 * REDIRECT_URI. The code from that redirect goes to a LoginThread whose ssoLogin swaps it for
 * tokens and saves them. The thread's success opens the intent from LoginHelper and closes this
 * screen; its error toasts and reloads the authorize page.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Single sign-on without the app's own account and password fields: the SSO server's sign-in
 * page is shown, and the authorization code it redirects back with is exchanged for the tokens;
 * the rest of the sign-in is the usual one.
 */
public class LoginWithoutUPActivity extends FragmentActivity {
	/**
	 * The WebView does not load this redirect target; it is caught in shouldOverrideUrlLoading.
	 * The same value is sent again when the code is exchanged.
	 */
	public static final String REDIRECT_URI = "sled://sso/callback";

	protected WebView webView;
	protected LoginThread loginThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every url that starts with the redirect is consumed. A redirect without a "code"
				// parameter does nothing, and the page stays as it was.
				if(url != null && url.startsWith(REDIRECT_URI)) {
					String code = Uri.parse(url).getQueryParameter("code");
					if(code != null)
						login(code);
					return true;
				}
				// All other urls, the SSO sign-in pages included, load inside the WebView.
				return false;
			}
		});
		setContentView(webView);
		webView.loadUrl(makeAuthorizeUrl());
	}

	protected String makeAuthorizeUrl() {
		// The authorize url asks for an authorization code for this client and names REDIRECT_URI
		// as where to send it.
		return Uri.parse(HttpRequest.packUrl(ATCompileUtil.SSO_URL, "oauth2/authorize")).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", ATCompileUtil.ATLogin.SSO_CLIENT_ID)
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build().toString();
	}

	protected void login(final String code) {
		// No account, password or extra flag is given, since the credentials come from the
		// authorization code that ssoLogin exchanges.
		loginThread = new LoginThread(this, null, null, false, Credentials.LoginMode.manual) {
			@Override
			protected boolean ssoLogin() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("code", code);
				params.put("redirect_uri", REDIRECT_URI);
				TokenModel tokenModel;
				try {
					// Exceptions are rethrown unchanged. Other Throwables are wrapped, because
					// ssoLogin may only throw Exception.
					tokenModel = SsoService.getTokenWithExtra(Credentials.LoginMode.manual, SsoService.GRANT_TYPE_AUTHORIZATION_CODE, params);
				} catch (Exception e) {
					throw e;
				} catch (Throwable e) {
					throw new Exception(e);
				}
				// expiresIn is in seconds and is turned into an absolute time in milliseconds. For
				// example, expiresIn 7200 gives now + 7,200,000.
				tokenModel.setExpiresTime(System.currentTimeMillis() + tokenModel.getExpiresIn() * 1000L);
				HttpRequestClient.saveToken(tokenModel);
				HttpRequestClient.isAuthed = true;
				return true;
			}

			@Override
			protected void onSuccess(int loginNum, DUserModel userModel) {
				super.onSuccess(loginNum, userModel);
				// The success intent is built on the login thread, and only starting it and
				// finishing run on the UI thread.
				final Intent intent = LoginHelper.doOnLoginSuccess(LoginWithoutUPActivity.this, userModel);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(intent);
						finish();
					}
				});
			}

			@Override
			protected void onError(Throwable t, String message) {
				super.onError(t, message);
				BaseApplication.Instance.postToast(message, Toast.LENGTH_LONG);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After a failed exchange, the sign-in page is loaded again so the user
						// can retry.
						webView.loadUrl(makeAuthorizeUrl());
					}
				});
			}
		};
		loginThread.start();
	}

	@Override
	protected void onDestroy() {
		// The cancel call is static and is made only when this screen has started a login.
		if(loginThread != null)
			LoginThread.cancel();
		super.onDestroy();
	}
}
