package com.quaviro.ssov3

import com.google.gson.annotations.SerializedName

/**
 * The JSON body of the v3 oauth2 calls; each call fills only its own fields. A refusal carries
 * error and errorDesc.
 */
class ServiceResultModel {
    @SerializedName("error")
    var error: String? = null

    @SerializedName("error_description")
    var errorDesc: String? = null

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    @SerializedName("login_token")
    var loginToken: String? = null

    @SerializedName("code")
    var code: String? = null
}
