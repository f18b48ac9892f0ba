/*
 * Hands out OkHttp client builders from one lazily created factory, leaving the building of each
 * builder to a provider that callers can swap. Both createOkHttpClientBuilder forms go to the
 * provider with a flag that asks for the auth interceptor, and the no-argument form passes true.
 * getGlobalOkHttpClient builds one client on its first call and returns that same client on every
 * later call.
 */
package com.quaviro.utils.http;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    private static OkHttpClientFactory instance;

    /**
     * Creates the factory on the first call and returns that instance on every later call.
     */
    public static OkHttpClientFactory getInstance() {
        if (null == instance) {
            instance = new OkHttpClientFactory();
        }
        return instance;
    }


    private OkHttpClientFactory(){
    };

    public OkHttpClient.Builder createOkHttpClientBuilder() {
        return createOkHttpClientBuilder(true);
    }

    public OkHttpClient.Builder createOkHttpClientBuilder(boolean needAuthorizationInterceptor) {
        return okHttpClientBuilderProvider.provideOkHttpClientBuilder(needAuthorizationInterceptor);
    }
    
    private OkHttpClient globalOkHttpClient;
    
    /**
     * Built from the provider current at the first call, so a provider or interceptor set later
     * does not change this cached client.
     */
    public OkHttpClient getGlobalOkHttpClient() {
        if (null == globalOkHttpClient) {
            OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder(true);
            globalOkHttpClient = okHttpClientBuilder.build();
        }
        return globalOkHttpClient;
    }


    /**
     * Starts as the default provider. setAuthInterceptor forwards to whichever provider is current
     * when it is called, so set a custom provider before the interceptor.
     */
    protected IOkHttpClientBuilderProvider okHttpClientBuilderProvider = new DefaultOkHttpClientBuilderProvider();

    public interface IOkHttpClientBuilderProvider {
        OkHttpClient.Builder provideOkHttpClientBuilder(boolean needAuthorizationInterceptor);
        void setAuthInterceptor(Interceptor interceptor);
    }


    public OkHttpClientFactory setOkHttpClientBuilderProvider(IOkHttpClientBuilderProvider okHttpClientBuilderProvider) {
        this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
        return this;
    }

    public OkHttpClientFactory setAuthInterceptor(Interceptor interceptor) {
        okHttpClientBuilderProvider.setAuthInterceptor(interceptor);
        return this;
    }
}
