package com.quaviro.sled.httpclient;

import android.os.AsyncTask;
import android.text.TextUtils;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The signed-in session over HTTP: signing in with the SSO service, keeping the access token
 * fresh, signing out, and the OData requests to the UAM server (their "d" wrapper removed).
 */
public class HttpRequestClient {
	private static final String TAG = "HttpRequestClient";
	/** A token saved this recently counts as fresh: concurrent requests renew it once. */
	public static final long TOKEN_FRESH_MILLIS = 5 * 1000;
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	public static boolean isAuthed;
	protected static long tokenSavedTime;
	/** What the server said when it refused the saved session; shown by the sign-in screen. */
	public static String serverRefuseErrorMessage;

	/**
	 * The SSO service refused the credentials; the message is the server's.
	 */
	public static class AuthException extends CustomException {
		public AuthException(String message) {
			super(message);
		}
	}

	/**
	 * A request the server answered with an error status.
	 */
	public static class HttpRequestClientException extends Exception {
		public int httpCode;
		public String responseText;

		public HttpRequestClientException(int httpCode, String responseText) {
			super(String.format("code:%s,responseText:%s", httpCode, responseText));
			this.httpCode = httpCode;
			this.responseText = responseText;
		}
	}

	/**
	 * doRequest off the UI thread; the result comes back on the UI thread.
	 */
	public static class HttpRequestClientAsyncTask extends AsyncTask<Void, Void, Object> {
		protected String url;
		protected HttpRequest.HttpType type;
		protected Object data;

		public HttpRequestClientAsyncTask(String url, HttpRequest.HttpType type, Object data) {
			this.url = url;
			this.type = type;
			this.data = data;
		}

		@Override
		protected Object doInBackground(Void... voids) {
			try {
				return doRequest(url, type, data, null);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if(result instanceof Exception)
				handleFail((Exception) result);
			else
				handleSuccess((JSONObject) result);
		}

		public void handleSuccess(JSONObject rspData) {
		}

		public void handleFail(Exception ex) {
			ex.printStackTrace();
		}
	}

	//region session

	/**
	 * Signs in with the SSO service and keeps the tokens. The login name gets the configured
	 * suffix when it lacks it.
	 */
	public static boolean login(String loginId, String password, Credentials.LoginMode loginMode,
								ATCompileUtil.AuthType authType, boolean isEncryptedPassword) throws Exception {
		String loginName = loginId;
		String suffix = ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
		if(!TextUtils.isEmpty(suffix) && loginName != null && !loginName.endsWith(suffix))
			loginName += suffix;
		TokenModel tokenModel;
		try {
			tokenModel = ModuleApiManager.getAuthApi().getTokenWithPassword(loginName, password, loginMode);
		} catch (Exception e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception(e);
		}
		if(tokenModel == null || TextUtils.isEmpty(tokenModel.getAccessToken()))
			return false;
		saveToken(tokenModel);
		serverRefuseErrorMessage = null;
		isAuthed = true;
		return true;
	}

	/**
	 * Signs in again with the saved account, when the refresh token no longer works.
	 */
	public static void login() throws Exception {
		TokenModel tokenModel;
		try {
			tokenModel = ModuleApiManager.getAuthApi().getTokenWithoutValidPassword();
		} catch (Exception e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception(e);
		}
		saveToken(tokenModel);
		isAuthed = true;
	}

	public static void saveToken(TokenModel tokenModel) {
		SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
		spm.saveAccessToken(tokenModel.getAccessToken(), tokenModel.getExpiresTime());
		if(!TextUtils.isEmpty(tokenModel.getRefreshToken()))
			spm.saveRefreshToken(tokenModel.getRefreshToken(), 0);
		tokenSavedTime = System.currentTimeMillis();
	}

	/**
	 * Ends the HTTP session: the tokens and cookies go.
	 */
	public static void logout() {
		isAuthed = false;
		SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
		spm.saveAccessToken(null, 0);
		spm.saveRefreshToken(null, 0);
		tokenSavedTime = 0;
		HttpRequest.setCookieStore(null);
		CMOkHttpClientFactory.logout();
	}

	/**
	 * The server refused the saved session: the user is signed out and told why.
	 */
	public static void logoutWithServerRefuse(String message) {
		serverRefuseErrorMessage = message;
		if(ModuleApiManager.getAuthApi().isLogin())
			AuthManager.logoutAndshowErrorDialog(message);
		else
			logout();
	}

	/**
	 * Renews the access token (the server refused it, or said it expired). A token saved in the
	 * last TOKEN_FRESH_MILLIS is kept, so requests failing together renew it once. False when
	 * there is no session or the renewal failed.
	 */
	public static synchronized boolean updateToken() throws Exception {
		SharedPrefManager.LinkToken accessToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken();
		if(TextUtils.isEmpty(accessToken.token))
			return false;
		if(System.currentTimeMillis() - tokenSavedTime < TOKEN_FRESH_MILLIS)
			return true;
		try {
			updateRefreshToken();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renews the access token with the refresh token, whatever its time left.
	 */
	public static synchronized void updateRefreshToken() throws Exception {
		TokenModel tokenModel;
		try {
			tokenModel = ModuleApiManager.getAuthApi().refreshToken();
		} catch (Exception e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception(e);
		}
		saveToken(tokenModel);
		isAuthed = true;
		LogPrint.debug(TAG, "token refreshed");
	}
	//endregion

	//region requests

	public static JSONObject doRequest(String url) throws Exception {
		return doRequest(url, HttpRequest.HttpType.GET, null, null);
	}

	/**
	 * A request to the UAM server (a relative url is taken from UAM_URL). data goes into the
	 * query for GET, else into the body (JSON for a JSONObject, a form for a Map, text otherwise).
	 * The answer is the response JSON, its OData "d" wrapper removed.
	 */
	public static JSONObject doRequest(String url, HttpRequest.HttpType type, Object data, Map<String, String> headers) throws Exception {
		String fullUrl = HttpRequest.isStartWithHTTP(url) ? url : HttpRequest.packUrl(ATCompileUtil.UAM_URL, url);
		HttpUrl.Builder urlBuilder = HttpUrl.parse(fullUrl).newBuilder();
		RequestBody body = null;
		if(type == HttpRequest.HttpType.GET) {
			if(data instanceof JSONObject) {
				JSONObject json = (JSONObject) data;
				Iterator<String> keys = json.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					urlBuilder.addQueryParameter(key, json.optString(key));
				}
			} else if(data instanceof Map) {
				for(Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet())
					urlBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			}
		} else if(data instanceof Map) {
			okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
			for(Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet())
				form.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
			body = form.build();
		} else {
			body = RequestBody.create(JSON, data == null ? "" : data.toString());
		}
		Request.Builder builder = new Request.Builder().url(urlBuilder.build());
		switch (type) {
			case GET:
				builder.get();
				break;
			case PUT:
				builder.put(body);
				break;
			case DELETE:
				builder.delete(body);
				break;
			default:
				builder.post(body);
				break;
		}
		if(headers != null) {
			for(Map.Entry<String, String> header : headers.entrySet())
				builder.header(header.getKey(), header.getValue());
		}
		Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(builder.build()).execute();
		String responseText = response.body() == null ? "" : response.body().string();
		if(!response.isSuccessful())
			throw new HttpRequestClientException(response.code(), responseText);
		JSONObject result = new JSONObject(TextUtils.isEmpty(responseText) ? "{}" : responseText);
		JSONObject d = result.optJSONObject("d");
		return d != null ? d : result;
	}

	/**
	 * doRequest, tried again up to retryCount more times (retryIntervalMillis apart, null for at
	 * once) while the server cannot be reached. With autoRetry a request that still fails is also
	 * kept and sent again later (the okhttpAutoRetry header).
	 */
	public static JSONObject doRequest(String url, HttpRequest.HttpType type, Object data, Map<String, String> headers,
									   int retryCount, Long retryIntervalMillis, boolean autoRetry) throws Exception {
		Map<String, String> allHeaders = new HashMap<>();
		if(headers != null)
			allHeaders.putAll(headers);
		if(autoRetry)
			allHeaders.put("okhttpAutoRetry", "1");
		for(int tried = 0; ; tried++) {
			try {
				return doRequest(url, type, data, allHeaders);
			} catch (java.io.IOException e) {
				if(tried >= retryCount)
					throw e;
				if(retryIntervalMillis != null)
					Thread.sleep(retryIntervalMillis);
			}
		}
	}

	/**
	 * The signed-in user as the UAM server knows it ({"results": [user]}).
	 */
	public static JSONObject getContextUser() throws Exception {
		return doRequest("odata/getContextUser?$format=json");
	}

	public static JSONObject updatePwdPost(String oldPwd, String newPwd) throws Exception {
		JSONObject params = new JSONObject();
		params.put("oldPassword", oldPwd);
		params.put("newPassword", newPwd);
		return doRequest("odata/resetpassword?$format=json", HttpRequest.HttpType.POST, params, null);
	}

	/**
	 * The binding state of this device for the user: 0 unbound, 1 bound, 2 to bind again,
	 * 3 forbidden, 4 lost, 5 too many devices, 6 no such user, 7 server error; -1 when it could
	 * not be read.
	 */
	public static int getDeviceStatus() {
		try {
			JSONObject params = new JSONObject();
			params.put("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance));
			JSONObject d = doRequest("odata/getDeviceStatus?$format=json", HttpRequest.HttpType.POST, params, null);
			return new JSONObject(d.getString("getDeviceStatus")).getInt("r");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Binds this device to the user; the flag the server gives back goes into bindFlag.
	 */
	public static boolean bindDeviceWithStatus(OObject<String> bindFlag) {
		try {
			JSONObject params = new JSONObject();
			params.put("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance));
			params.put("deviceName", android.os.Build.MODEL);
			JSONObject d = doRequest("odata/bindDevice?$format=json", HttpRequest.HttpType.POST, params, null);
			DataResult<Object> result = new DataResult<Object>(d.getString("bindDevice"));
			if(!result.isS())
				return false;
			if(bindFlag != null && result.getR() != null)
				bindFlag.set(result.getR().toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	//endregion

	//region urls

	public static String packUrl(String rootUrl, String url) {
		return HttpRequest.packUrl(rootUrl, url);
	}

	public static boolean isStartWithHTTP(String url) {
		return HttpRequest.isStartWithHTTP(url);
	}

	/**
	 * A file id or relative path of the file storage as a full URL; full URLs stay as they are.
	 */
	public static String getFileUrl(String url) {
		if(TextUtils.isEmpty(url) || isStartWithHTTP(url))
			return url;
		return packUrl(ATCompileUtil.FILE_STORAGE_URL, url);
	}

	/**
	 * A relative path of the cloud disk as a full URL; full URLs stay as they are.
	 */
	public static String getDiskUrl(String url) {
		if(TextUtils.isEmpty(url) || isStartWithHTTP(url))
			return url;
		return packUrl(ATCompileUtil.DISK_URL, url);
	}

	/**
	 * A download address by its scheme: store://id from the file storage, a relative path from
	 * UAM, http(s) as it is.
	 */
	public static String getDownloadUrlByScheme(String url) {
		if(TextUtils.isEmpty(url) || isStartWithHTTP(url))
			return url;
		if(url.startsWith("store://"))
			return getFileUrl(url.substring("store://".length()));
		return packUrl(ATCompileUtil.UAM_URL, url);
	}
	//endregion

}
