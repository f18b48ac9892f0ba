/*
 * Entry point for SSO operations, kept as a single lazily created instance. Each operation builds
 * an action object, and doAction hands it the shared Retrofit service and this client before
 * invoking it, so every action sees the same SsoStore and configuration. Any failure inside an
 * action is printed and then rethrown wrapped in SsoException.
 */
package com.quaviro.ssov2

import com.quaviro.sso.SsoConfig
import com.quaviro.sso.SsoStore
import com.quaviro.sso.exception.SsoException
import com.quaviro.ssov2.action.BaseAction
import com.quaviro.ssov2.action.LoginAction
import com.quaviro.ssov2.action.LoginTicketAction
import com.quaviro.ssov2.action.RefreshTokenAction
import com.quaviro.ssov2.netapi.DefaultAuthenticationServiceImpl

class SsoClient private constructor() {
    private val ssoConfig = SsoConfig.getInstance()
    private val ssoStore = SsoStore(ssoConfig)
    /**
     * This is built once, from the shared SsoConfig, when the singleton is first created.
     */
    private val authenticationService = DefaultAuthenticationServiceImpl(ssoConfig).service

    fun getSsoStore() = ssoStore

    fun getLoginTicket():String? {
        val actLoginTicket = LoginTicketAction()
        doAction(actLoginTicket)
        return actLoginTicket.loginTicket
    }

    fun doAction(action: BaseAction) {
        try {
            action.authenticationService = authenticationService
            action.ssoClient = this
            action.invoke()
        } catch (e: Throwable) {
            e.printStackTrace()
            throw SsoException(e)
        }
    }

    fun login(userName: String, passWord: String, loginMode: LoginAction.LoginMode) {
        val actLogin= LoginAction(userName, passWord, loginMode)
        this.doAction(actLogin)
    }

    fun refreshToken() {
        val actRefreshToken = RefreshTokenAction()
        this.doAction(actRefreshToken)
    }

    companion object {
        private object Inner {
            val instance = SsoClient()
        }

        fun getInstance() = Inner.instance
    }
}
