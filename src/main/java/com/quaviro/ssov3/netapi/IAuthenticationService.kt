/*
 * Declares the Retrofit calls of the v3 oauth2 endpoints; every one answers with a
 * ServiceResultModel.
 */
package com.quaviro.ssov3.netapi

import com.quaviro.ssov3.ServiceResultModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The oauth2 calls; DefaultAuthenticationServiceImpl adds the client's Basic credentials to each.
 */
interface IAuthenticationService {

    /**
     * Password grant: grant type, user name and password are posted form-encoded.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun login(
        @Field("grant_type") grantType: String,
        @Field("username") userName: String,
        @Field("password") password: String
    ): Call<ServiceResultModel>

    /**
     * Shares oauth2/token with login; only the form fields differ, a refresh token in place of
     * credentials.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<ServiceResultModel>

    /**
     * The access token travels in the query string of a GET.
     */
    @GET("oauth2/logintoken")
    fun getLoginToken(@Query("access_token") accessToken: String): Call<ServiceResultModel>

    @GET("oauth2/authzcode")
    fun authzcode(
        @Query("client_id") clientId: String,
        @Query("access_token") accessToken: String
    ): Call<ServiceResultModel>
}
