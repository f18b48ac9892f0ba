/*
 * Asks the server for an authorization code for the given client using the stored access token;
 * authzCode stays null when the reply has no code.
 */
package com.quaviro.ssov3.action

class AuthzCodeAction(
    private val clientId: String
) : BaseAction() {
    var authzCode: String? = null
        private set

    override fun invoke() {
        val ssoToken = ssoClient.ssoStore.getAccessToken() ?: throw Exception("accessToken required!")
        val call = authenticationService.authzcode(clientId, ssoToken)
        val resultModel = resolveResult(call)
        authzCode = resultModel?.code
    }
}
