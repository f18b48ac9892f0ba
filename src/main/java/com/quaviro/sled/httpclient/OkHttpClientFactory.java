package com.quaviro.sled.httpclient;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Builds the OkHttp clients of the app. The steps a subclass adds its interceptors in are
 * addInterceptorBefore (URL and header handling) and authenticator (tokens); updateToken is how
 * the subclass renews the access token.
 */
public class OkHttpClientFactory {
	public static final int CONNECT_TIMEOUT_SECONDS = 30;
	public static final int READ_TIMEOUT_SECONDS = 60;

	public OkHttpClient.Builder createOkHttpClientBuilder() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		addInterceptorBefore(builder);
		authenticator(builder);
		return builder;
	}

	/** The interceptors that run before authentication; none in the plain factory. */
	protected void addInterceptorBefore(OkHttpClient.Builder builder) {
	}

	/** The token interceptors; none in the plain factory. */
	protected void authenticator(OkHttpClient.Builder builder) {
	}

	/** Renews the access token; the plain factory has none to renew. */
	protected void updateToken() throws Exception {
	}

	/**
	 * The value of the first form field with that name, or null.
	 */
	public static String getFormBodyValue(FormBody formBody, String name) {
		if(formBody == null || name == null)
			return null;
		for(int i = 0; i < formBody.size(); i++) {
			if(name.equals(formBody.name(i)))
				return formBody.value(i);
		}
		return null;
	}
}
