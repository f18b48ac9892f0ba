/*
 * Trades the stored access token, with the configured client id and secret, for a v2 login ticket,
 * which invoke leaves in loginTicket for the caller to read.
 */
package com.quaviro.ssov2.action

import com.quaviro.sso.SsoConfig
import com.quaviro.ssov2.netapi.IAuthenticationService

class LoginTicketAction : BaseAction() {
    var loginTicket: String? = null
        private set

    /**
     * Exchanges the stored access token for a one-time login ticket.
     */
    override fun invoke() {
        val ssoConfig = SsoConfig.getInstance()
        // Without a stored access token invoke throws before any request is made.
        val accessToken = ssoClient.getSsoStore().getAccessToken() ?: throw Exception("accessToken required!")
        val callLoginTicket = authenticationService.getloginTicket(IAuthenticationService.MODE_CHECKID_SETUP,
            ssoConfig.clientId ?: "", ssoConfig.clientSecret ?: "", accessToken)
        val loginResultModel = resolveResult(callLoginTicket)
        loginTicket = loginResultModel.loginTicket
    }
}
