/*
 * Talks to the authorizing app to get or refresh a token and to log out, first through a
 * ContentProvider call and, when the provider authority is unknown, by launching activities.
 * initialize must run first, since every call uses the stored context and credentials. Token calls
 * block the caller and refuse the main thread. The activity path waits on a latch until
 * SsoBridgeActivity reports back through the listener queued here.
 */
package com.quaviro;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.quaviro.exceptions.NotInstalledException;

import java.util.concurrent.CountDownLatch;

/**
 * 与授权 App 通信，获取、刷新令牌及退出登录
 */
public class SsoBridgeClient {
	private static String clientId;
	private static String clientSecret;
	/**
	 * An errorCode equal to this means not logged in and leads to the activity login flow; any
	 * other code is thrown as an error.
	 */
	private static final int ERROR_CODE_NOT_LOGGED_IN = -1;
	private static Context context;

	/**
	 * 初始化
	 */
	public static void initialize(Context context, String clientId, String clientSecret) {
		// Stores the application context so the static field does not keep the caller's Activity.
		SsoBridgeClient.context = context.getApplicationContext();
		SsoBridgeClient.clientId = clientId;
		SsoBridgeClient.clientSecret = clientSecret;
	}

	private static boolean isUnknownUriContentException(Throwable e) {
		String errorMsg = e.getMessage();
		return !TextUtils.isEmpty(errorMsg) && errorMsg.startsWith("Unknown URI content://");
	}

	/**
	 * 退出登录
	 */
	public static void logout() throws Throwable {
		try {
			Uri uri = Uri.parse("content://com.quaviro.appssobridge.authorize");
			// 用ContentProvider来访问数据
			context.getContentResolver().call(uri, "logout", null, null);
		} catch (Throwable e) {
			if (isUnknownUriContentException(e)) {
				// 如果没有升级App，则使用startActivity老方式
				logoutByActivity();
			} else {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static void logoutByActivity() throws Throwable {
		try {
			Intent intent = new Intent(SsoBridgeActivity.BRIDGE_ACTIVITY_ACTION);
			// Needed because the stored context is the application context, not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("method", "logout");
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
			if (e instanceof ActivityNotFoundException) {
				e = new NotInstalledException();
			}
			throw e;
		}
	}

	/**
	 * 获取授权令牌token(非UI线程，阻塞返回)
	 */
	public static String getToken() throws Throwable {
		return authorizeToken(false);
	}

	/**
	 * 刷新令牌token(非UI线程，阻塞返回)
	 */
	public static String refreshToken() throws Throwable {
		return authorizeToken(true);
	}

	/**
	 * 授权令牌token(非UI线程，阻塞返回)
	 */
	public static String authorizeToken(boolean isRefresh) throws Throwable {
		// Throws before any work when called on the main thread, since the call waits for the
		// other app.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			throw new NetworkOnMainThreadException();
		}
		Uri providerUri = Uri.parse("content://com.quaviro.appssobridge.authorize");
		// 用ContentProvider来访问数据
		try {
			ContentResolver resolver = context.getContentResolver();
			Bundle params = new Bundle();
			params.putString("clientId", clientId);
			params.putString("clientSecret", clientSecret);
			Bundle bundle = resolver.call(providerUri, isRefresh ? "refreshToken" : "getToken", null, params);
			if (bundle.containsKey("errorCode")) {
				if (bundle.getInt("errorCode") != ERROR_CODE_NOT_LOGGED_IN) {
					throw new Exception(bundle.getString("errorMessage"));
				}
				// 尚未登录，弹适配界面去登录授权
				return getTokenByActivity();
			} else {
				return bundle.getString("accessToken");
			}
		} catch (Throwable e) {
			if (isUnknownUriContentException(e)) {
				// 如果没有升级App，则使用startActivity老方式
				return getTokenByActivity();
			} else {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private static String getTokenByActivity() throws Throwable {
		final Object[] result = new Object[1];
		final CountDownLatch waitLock = new CountDownLatch(1);
		try {
			Intent intent = new Intent(context, SsoBridgeActivity.class);
			intent.putExtra("clientId", clientId);
			intent.putExtra("clientSecret", clientSecret);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Queued before startActivity so the new activity's onCreate finds this listener;
			// result holds either the token string or the failure.
			SsoBridgeActivity.addAuthorizeTokenListener(new SsoBridgeActivity.AuthorizeTokenListener() {
				@Override
				public void onSuccess(String accessToken) {
					result[0] = accessToken;
					waitLock.countDown();
				}

				@Override
				public void onFail(Throwable e) {
					result[0] = e;
					waitLock.countDown();
				}
			});
			context.startActivity(intent);
			waitLock.await();
			if (result[0] instanceof Throwable) {
				throw (Throwable) result[0];
			}
			return (String)result[0];
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Counts down even on an early failure; once the count is zero, further calls do
			// nothing.
			waitLock.countDown();
		}
	}
}
