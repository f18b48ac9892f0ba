package com.quaviro.sled.httpclient;

import com.google.gson.extension.GsonFactory;

import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the app: Gson bodies, Rx calls, the app's global OkHttp client.
 */
public class RetrofitRequestClient {
	private static RetrofitRequestClient instance;

	public static synchronized RetrofitRequestClient getInstance() {
		if(instance == null)
			instance = new RetrofitRequestClient();
		return instance;
	}

	/**
	 * Retrofit needs a base URL that ends with a slash.
	 */
	public static String adjustBaseUrl(String baseUrl) {
		if(baseUrl == null || baseUrl.endsWith("/"))
			return baseUrl;
		return baseUrl + "/";
	}

	public static Retrofit.Builder createRetrofitBuilder(String baseUrl) {
		return new Retrofit.Builder()
				.baseUrl(adjustBaseUrl(baseUrl))
				.addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
				.addCallAdapterFactory(new BGRxJavaCallAdapterFactory());
	}

	public <T> T createService(String baseUrl, Class<T> service) {
		return createRetrofitBuilder(baseUrl)
				.client(CMOkHttpClientFactory.getGlobalOkHttpClient())
				.build()
				.create(service);
	}
}
