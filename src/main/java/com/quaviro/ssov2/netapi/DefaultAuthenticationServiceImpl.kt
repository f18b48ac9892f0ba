/*
 * Builds the Retrofit client for the v2 authentication API on the configured base URL and exposes
 * the generated IAuthenticationService as service, ready once the constructor returns.
 */
package com.quaviro.ssov2.netapi

import com.quaviro.sso.SsoConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class DefaultAuthenticationServiceImpl(ssoConfig: SsoConfig) {
    val service: IAuthenticationService

    init {
        val vRetrofitBuilder = Retrofit.Builder().baseUrl(ssoConfig.baseUrl)
        // A preconfigured OkHttp builder from the config is used when present; without one, a
        // default client is built.
        var okHttpClientBuilder = ssoConfig.okHttpClientBuilder
        if (okHttpClientBuilder == null) {
            okHttpClientBuilder = OkHttpClient.Builder()
        }
        vRetrofitBuilder.client(okHttpClientBuilder.build())
        // The v2 calls answer in plain "key:value" lines: a String body is taken as it comes.
        vRetrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
        // Retrofit asks factories in order, so Gson only decodes types Scalars declines, such as
        // RefreshTokenResultModel.
        vRetrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = vRetrofitBuilder.build()
        service = retrofit.create(IAuthenticationService::class.java)
    }
}
