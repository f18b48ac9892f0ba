/*
 * Refreshes the v2 session: the stored refresh token and the configured client id go to the
 * refresh call, and the tokens in the answer replace the stored ones.
 */
package com.quaviro.ssov2.action

import android.text.TextUtils
import com.quaviro.sso.SsoConfig
import com.quaviro.ssov2.netapi.IAuthenticationService

class RefreshTokenAction : BaseAction() {

    /**
     * Trades the stored refresh token for new tokens and stores them.
     */
    override fun invoke() {
        val ssoStore = ssoClient.getSsoStore()
        val refreshToken = ssoStore.getRefreshToken() ?: throw Exception("refreshToken required!")
        val callRefresh = authenticationService.refreshToken(SsoConfig.getInstance().clientId ?: "",
            IAuthenticationService.GRANT_TYPE_REFLESH, refreshToken)
        val resultModel = callResult(callRefresh) ?: throw Exception("refreshToken response empty!")
        // A refused refresh throws here, before any save, so the stored tokens stay as they were.
        if (!TextUtils.isEmpty(resultModel.error)) {
            throw Exception("refreshToken fail:" + resultModel.error + ",desc:" + resultModel.errorDesc)
        }
        ssoStore.saveAccessToken(resultModel.accessToken)
        ssoStore.saveRefreshToken(resultModel.refreshToken)
    }
}
