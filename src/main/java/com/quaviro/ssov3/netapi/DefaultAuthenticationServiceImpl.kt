/*
 * Builds a Retrofit IAuthenticationService on the configured base URL, parsed with Gson. Every
 * request passes through an interceptor that adds HTTP Basic credentials from the config to calls
 * whose URL contains "/oauth2/".
 */
package com.quaviro.ssov3.netapi

import android.util.Base64
import com.quaviro.sso.SsoConfig
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DefaultAuthenticationServiceImpl(ssoConfig: SsoConfig) {
    val service: IAuthenticationService

    init {
        val builder = Retrofit.Builder().baseUrl(ssoConfig.baseUrl)
        // A builder supplied in the config is reused rather than copied, so the interceptor is
        // added to that same builder.
        val okhttpBuilder = if (ssoConfig.okHttpClientBuilder == null) OkHttpClient.Builder() else ssoConfig.okHttpClientBuilder
        okhttpBuilder!!.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                var req = chain.request()
                // Only OAuth2 endpoints get client credentials. NO_WRAP keeps the Base64 of
                // "clientId:clientSecret" on one line, as a header value needs.
                if (req.url().toString().contains("/oauth2/")) {
                    val ks = ssoConfig.clientId + ":" + ssoConfig.clientSecret
                    val base64 = Base64.encodeToString(ks.toByteArray(),
                        Base64.NO_WRAP)
                    req = req.newBuilder().addHeader("Authorization", "Basic " + base64).build()
                }
                return chain.proceed(req)
            }
        })
        //创建okhttpClient
        builder.client(okhttpBuilder.build())

        //设置数据的解析器
        builder.addConverterFactory(GsonConverterFactory.create())
        //配置完成，创建 retrofit 对象
        val retrofit = builder.build()
        service = retrofit.create(IAuthenticationService::class.java)
    }
}
