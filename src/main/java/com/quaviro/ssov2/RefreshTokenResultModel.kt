package com.quaviro.ssov2

import com.google.gson.annotations.SerializedName

/**
 * The JSON body of oauth/2/token. A refused refresh carries error and errorDesc instead of tokens.
 */
class RefreshTokenResultModel {
    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("refresh_token")
    var refreshToken: String? = null

    @SerializedName("expires_in")
    var expiresIn: Long = 0

    @SerializedName("error")
    var error: String? = null

    @SerializedName("error_description")
    var errorDesc: String? = null
}
