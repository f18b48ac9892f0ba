package com.quaviro.ssov3.action

class RefreshTokenAction : BaseAction() {

    override fun invoke() {
        // Trades the stored refresh token for new tokens; an error answer throws before saving.
        val ssoStore = ssoClient.ssoStore
        val refreshToken = ssoStore.getRefreshToken() ?: throw Exception("refreshToken required!")
        val call = authenticationService.refreshToken("refresh_token", refreshToken)
        val resultModel = resolveResult(call) ?: throw Exception("refreshToken response empty!")
        ssoStore.saveAccessToken(resultModel.accessToken)
        ssoStore.saveRefreshToken(resultModel.refreshToken)
    }
}
