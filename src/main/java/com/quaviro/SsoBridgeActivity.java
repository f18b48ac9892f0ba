/*
 * Acts as a trampoline: it forwards a getToken request, carrying the caller's client id and
 * secret, to the authorizing app through an implicit intent, and turns the activity result into a
 * callback. Callers queue a listener before launching it. Each new instance takes the oldest
 * queued listener, keeps it across configuration changes through the retained instance, and
 * finishes once a result arrives.
 */
package com.quaviro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.quaviro.exceptions.CancelAuthException;
import com.quaviro.exceptions.CancelLoginException;
import com.quaviro.exceptions.NotInstalledException;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * app 授权跳板界面
 */
public class SsoBridgeActivity extends Activity {
	//跳板界面的action常量
	protected static final String BRIDGE_ACTIVITY_ACTION = "com.quaviro.appssobridge.authorize";

	public static interface AuthorizeTokenListener {
		void onSuccess(String accessToken);
		void onFail(Throwable th);
	}


	private static Queue<SsoBridgeActivity.AuthorizeTokenListener> authorizeTokenListeners = new ConcurrentLinkedQueue<>();

	public static void addAuthorizeTokenListener(SsoBridgeActivity.AuthorizeTokenListener l) {
		authorizeTokenListeners.add(l);
	}

	private AuthorizeTokenListener authorizeTokenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance only restores its listener and does not send a second request,
		// since the first one is still pending.
		if (savedInstanceState != null) {
			authorizeTokenListener = (AuthorizeTokenListener) getLastNonConfigurationInstance();
			return;
		}
		try {
			Intent receiveIntent = getIntent();
			// Takes the oldest listener, so listeners must be queued in the same order the
			// activities are launched.
			authorizeTokenListener = authorizeTokenListeners.poll();
			Intent intent = new Intent(BRIDGE_ACTIVITY_ACTION);
			intent.putExtra("fromPackageName", getPackageName());
			intent.putExtra("method", "getToken");
			intent.putExtra("clientId", receiveIntent.getStringExtra("clientId"));
			intent.putExtra("clientSecret", receiveIntent.getStringExtra("clientSecret"));
			startActivityForResult(intent, 1);
		} catch (Throwable e) {
			e.printStackTrace();
			// A missing authorizing app surfaces to the listener as NotInstalledException.
			if (e instanceof ActivityNotFoundException) {
				e = new NotInstalledException();
			}
			authorizeTokenListener.onFail(e);
			finish();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return authorizeTokenListener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (authorizeTokenListener != null) {
			Bundle bundleData;
			// Missing extras become an empty bundle, so the lookups below fall back to their
			// defaults.
			if (data == null || data.getExtras() == null) {
				bundleData = new Bundle();
			} else {
				bundleData = data.getExtras();
			}
			if (resultCode == RESULT_OK) {
				String accessToken = bundleData.getString("accessToken");
				authorizeTokenListener.onSuccess(accessToken);
			} else {
				// Without an errorMessage the failure counts as a cancel: with isLogin true it
				// becomes CancelAuthException, otherwise CancelLoginException; any other message
				// becomes a plain Throwable carrying it.
				String errorMessage = "cancel";
				boolean isLogin = bundleData.getBoolean("isLogin", false);
				if (bundleData.containsKey("errorMessage")) {
					errorMessage = bundleData.getString("errorMessage");
				}
				Throwable e;
				if ("cancel".equals(errorMessage)) {
					if (isLogin) {
						e = new CancelAuthException();
					} else {
						e = new CancelLoginException();
					}
				} else {
					e = new Throwable(errorMessage);
				}
				authorizeTokenListener.onFail(e);
			}
		}
		finish();
	}
}
