package com.quaviro.ssov2

import com.quaviro.ssov2.resolve.ResultKey

/**
 * The v2 server answers in "key:value" lines (the request's "openid." prefix left off); a key that
 * is not in the answer leaves its field null. mode is "ok" on success.
 */
class LoginResultModel {
    @ResultKey("mode")
    var mode: String? = null

    @ResultKey("error")
    var error: String? = null

    @ResultKey("ex.oauth_access_token")
    var oauthAccessToken: String? = null

    @ResultKey("ex.oauth_refresh_token")
    var oauthRefreshToken: String? = null

    @ResultKey("ex.service_ticket")
    var serviceTicket: String? = null

    @ResultKey("ex.login_ticket")
    var loginTicket: String? = null
}
