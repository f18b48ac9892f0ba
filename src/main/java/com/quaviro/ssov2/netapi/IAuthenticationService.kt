/*
 * Declares the form-encoded POST endpoints of the v2 authentication API as Retrofit calls, each
 * sending an X-Requested-With header. Login, logout and ticket requests share the "v2" path and
 * are told apart by the openid.mode field, whose values the companion supplies. Token calls go to
 * OAuth token paths. Only refreshToken is decoded into a model; the rest return the raw String
 * body.
 */
package com.quaviro.ssov2.netapi

import com.quaviro.ssov2.RefreshTokenResultModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IAuthenticationService {

    /**
     * Fixed field values: the first two go into openid.mode, and GRANT_TYPE_REFLESH into
     * grant_type.
     */
    companion object {
        val MODE_CHECKID_SETUP = "checkid_setup"
        val MODE_LOGOUT = "logout"
        val GRANT_TYPE_REFLESH = "refresh_token"
    }

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("v2")
    fun login(
        @Field("openid.mode") mode: String,
        @Field("openid.ex.client_id") clientId: String,
        @Field("credential_type") credentialType: String,
        @Field("openid.ex.get_oauth_access_token") isGetToken: String,
        @Field("username") account: String,
        @Field("password") password: String,
        @Field("openid.ex.get_service_ticket") isGetServiceTicket: String
    ): Call<String>

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("v2")
    fun logout(
        @Field("openid.mode") mode: String,
        @Field("openid.ex.token") token: String
    ): Call<String>

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("v2")
    fun getloginTicket(
        @Field("openid.mode") mode: String,
        @Field("client_id") clientId: String,
        @Field("openid.ex.client_secret") client_secret: String,
        @Field("openid.ex.token") token: String
    ): Call<String>

    /**
     * The path here is relative, so it is resolved under the base URL's path.
     */
    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("oauth/2/token")
    fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refleshToken: String
    ): Call<RefreshTokenResultModel>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths of the other calls.
     */
    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("/oauth2/token")
    fun authRefreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") client_secret: String,
        @Field("refresh_token") refresh_token: String,
        @Field("grant_type") grant_type: String
    ): Call<String>

    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("oauth2/token")
    fun authorizationCode(
        @Field("grant_type") grantType: String,
        @Field("code") authCode: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Call<String>
}
