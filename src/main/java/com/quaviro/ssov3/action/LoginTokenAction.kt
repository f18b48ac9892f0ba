/*
 * Fetches a login token with the stored access token; a missing access token or an absent token in
 * the reply throws.
 */
package com.quaviro.ssov3.action

class LoginTokenAction : BaseAction() {

    lateinit var loginToken: String

    override fun invoke() {
        val ssoToken = ssoClient.ssoStore.getAccessToken() ?: throw Exception("accessToken required!")
        val call = authenticationService.getLoginToken(ssoToken)
        val resultModel = resolveResult(call)
        loginToken = resultModel?.loginToken!!
    }
}
