/*
 * Provides one shared client that runs action objects against the v3 authentication API. The
 * holder object creates the singleton on first access to instance, and it builds the config, the
 * token store and the Retrofit service once. Each public method creates an action and passes it to
 * doAction, which injects the service and this client before invoke. The method then reads the
 * action's result field.
 */
package com.quaviro.ssov3

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.SsoStore
import com.quaviro.sso.exception.SsoException
import com.quaviro.ssov3.action.AuthzCodeAction
import com.quaviro.ssov3.action.BaseAction
import com.quaviro.ssov3.action.LoginAction
import com.quaviro.ssov3.action.LoginTokenAction
import com.quaviro.ssov3.action.RefreshTokenAction
import com.quaviro.ssov3.netapi.DefaultAuthenticationServiceImpl
import com.quaviro.ssov3.netapi.IAuthenticationService

class SsoClient private constructor() {

    companion object {
        val instance: SsoClient get() = Inner.instance

        /**
         * Kotlin object initialisation runs on first access under JVM class-init locking, so
         * creation is lazy and happens once.
         */
        private object Inner {
            val instance = SsoClient()
        }
    }

    val ssoConfig = SsoConfig.getInstance()
    val ssoStore = SsoStore(ssoConfig)

    val authenticationService: IAuthenticationService = DefaultAuthenticationServiceImpl(ssoConfig).service

    fun doAction(action: BaseAction) {
        try {
            action.authenticationService = authenticationService
            action.ssoClient = this
            action.invoke()
        } catch (t: Throwable) {
            t.printStackTrace()
            // Callers see only SsoException: other throwables are wrapped, and an SsoException is
            // rethrown unchanged.
            throw if (t is SsoException) t else SsoException(t)
        }
    }

    fun login(userName: String, passWord: String, loginMode: LoginAction.LoginMode) {
        val loginAction = LoginAction(userName, passWord, loginMode)
        doAction(loginAction)
    }

    fun refreshToken() {
        val refreshTokenAction = RefreshTokenAction()
        doAction(refreshTokenAction)
    }

    fun getLoginToken(): String {
        val loginTokenAction = LoginTokenAction()
        doAction(loginTokenAction)
        return loginTokenAction.loginToken
    }

    fun getAuthzCode(clientId: String): String? {
        val authzCodeAction = AuthzCodeAction(clientId)
        doAction(authzCodeAction)
        return authzCodeAction.authzCode
    }
}
