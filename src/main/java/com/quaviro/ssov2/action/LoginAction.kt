/*
 * Logs in with a user name and password, then stores the returned OAuth tokens and service ticket.
 * A refusal is kept in a companion field shared by all instances, so later auto-mode logins
 * rethrow it without contacting the server until a manual login clears it. The whole sequence is
 * serialized on the SsoConfig singleton.
 */
package com.quaviro.ssov2.action

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.exception.ServerRefuseException
import com.quaviro.ssov2.LoginResultModel
import com.quaviro.ssov2.resolve.SsoV2ResultResolver

class LoginAction constructor(private val userName:String, private val passWord:String, private val loginMode:LoginAction.LoginMode):BaseAction() {

    companion object {
        var serverRefuseException:ServerRefuseException? = null
    }

    enum class LoginMode {
        auto,
        manual
    }

    /**
     * 登录到 SSO
     */
    override fun invoke() {
        // The lock keeps concurrent logins from racing on the shared serverRefuseException field.
        synchronized(SsoConfig.getInstance()) {
            if (loginMode == LoginMode.manual) {
                serverRefuseException = null
            }

            // For example, after a refused login, an auto login throws the same stored exception
            // immediately.
            if (null != serverRefuseException) {
                throw serverRefuseException as ServerRefuseException
            }

            val callLogin = authenticationService.login("checkid_setup", SsoConfig.getInstance().clientId ?: "", "password", "y", this.userName, this.passWord, "y")

            val responseText = this.callResult(callLogin)

            val loginResultModel = LoginResultModel()
            val ssoV2Resolve = SsoV2ResultResolver(responseText!!)
            ssoV2Resolve.fillIn(loginResultModel)

            // Only a refusal in the parsed result is cached; HTTP error codes from callResult
            // throw without setting serverRefuseException.
            if ("ok" != loginResultModel.mode) {
                serverRefuseException = ServerRefuseException("mode:"+loginResultModel.mode+",error:"+loginResultModel.error)
                throw serverRefuseException as ServerRefuseException
            }

            val ssoStore = this.ssoClient.getSsoStore()
            ssoStore.saveAccessToken(loginResultModel.oauthAccessToken)
            ssoStore.saveRefreshToken(loginResultModel.oauthRefreshToken)
            ssoStore.saveServiceTicket(loginResultModel.serviceTicket)
        }
    }
}
