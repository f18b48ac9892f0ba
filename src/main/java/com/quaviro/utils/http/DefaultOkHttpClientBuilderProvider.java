/*
 * Builds a fresh OkHttp builder on each call, with a 30 s connect timeout and 60 s read and write
 * timeouts. The interceptor stored by setAuthInterceptor is added only when the caller asks for it
 * and one has been set.
 */
package com.quaviro.utils.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Plain OkHttp builders, with the auth interceptor when one is set and asked for.
 */
public class DefaultOkHttpClientBuilderProvider implements OkHttpClientFactory.IOkHttpClientBuilderProvider {
    protected Interceptor authInterceptor;

    @Override
    public OkHttpClient.Builder provideOkHttpClientBuilder(boolean needAuthorizationInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // If auth is requested but no interceptor has been set yet, the call still returns a
        // working builder, just without auth.
        if (needAuthorizationInterceptor && authInterceptor != null)
            builder.addInterceptor(authInterceptor);
        return builder;
    }

    @Override
    public void setAuthInterceptor(Interceptor interceptor) {
        this.authInterceptor = interceptor;
    }
}
