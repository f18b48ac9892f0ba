/*
 * Logs in with username and password and saves the returned access and refresh tokens in the
 * client's store. A refusal is kept in a companion field shared by all instances, so later auto
 * logins fail at once with the same exception and make no call. A manual login clears the stored
 * refusal and tries again.
 */
package com.quaviro.ssov3.action

import android.text.TextUtils
import com.quaviro.sso.SsoConfig
import com.quaviro.sso.exception.ServerRefuseException

class LoginAction(
    private val userName: String,
    private val passWord: String,
    private val loginMode: LoginMode
) : BaseAction() {

    override fun invoke() {
        // Locking on the config singleton makes concurrent logins read and set the shared refusal
        // one at a time.
        synchronized(SsoConfig.getInstance()) {
            if (loginMode == LoginMode.manual) {
                serverRefuseException = null
            }
            if (serverRefuseException != null) {
                throw serverRefuseException as ServerRefuseException
            }
            val call = authenticationService.login("password", userName, passWord)
            val resultModel = callResult(call)
            if (!TextUtils.isEmpty(resultModel?.error)) {
                serverRefuseException = ServerRefuseException("login fail:" + resultModel?.error + ",desc:" + resultModel?.errorDesc)
                throw serverRefuseException as ServerRefuseException
            }
            val ssoStore = ssoClient.ssoStore
            ssoStore.saveAccessToken(resultModel?.accessToken)
            ssoStore.saveRefreshToken(resultModel?.refreshToken)
        }
    }

    enum class LoginMode {
        auto, manual
    }

    companion object {
        var serverRefuseException: ServerRefuseException? = null
    }
}
