/*
 * Reads and writes the user name, password, OAuth access and refresh tokens, and service ticket as
 * strings in one private SharedPreferences file named by spName. The preferences are fetched from
 * SsoConfig.context on every call, so that context must be assigned before any method runs, or the
 * lateinit access throws. The getters return null when a key is absent, and passing null to a
 * saver removes its key.
 */
package com.quaviro.sso

import android.content.Context
import android.content.SharedPreferences

class SsoStore(private val ssoConfig: SsoConfig) {

    /**
     * This is a getter rather than a stored field, so the preferences object is looked up again on
     * each access.
     */
    protected val sharedPreferences: SharedPreferences get() = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE)

    fun getUserName(): String? = sharedPreferences.getString(spKey_userName, null)
    fun getPassword(): String? = sharedPreferences.getString(spKey_password, null)
    fun getAccessToken(): String? = sharedPreferences.getString(spKey_accessToken, null)
    fun getRefreshToken(): String? = sharedPreferences.getString(spKey_refreshToken, null)
    fun getServiceTicket(): String? = sharedPreferences.getString(spKey_serviceTicket, null)

    fun saveUserName(userName: String?) {
        val editor = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        // commit() writes synchronously on the calling thread before returning, and its success
        // flag is not used here.
        editor.putString(spKey_userName, userName).commit()
    }

    fun savePassword(password: String?) {
        val editor = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        editor.putString(spKey_password, password).commit()
    }

    fun saveAccessToken(accessToken: String?) {
        val editor = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        editor.putString(spKey_accessToken, accessToken).commit()
    }

    fun saveRefreshToken(refreshToken: String?) {
        val editor = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        editor.putString(spKey_refreshToken, refreshToken).commit()
    }

    fun saveServiceTicket(serviceTicket: String?) {
        val editor = ssoConfig.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
        editor.putString(spKey_serviceTicket, serviceTicket).commit()
    }

    companion object {
        /**
         * These names are vars, so reassigning one at runtime redirects every later getter and
         * saver to another file or key.
         */
        protected var spName = "AndroidSsoClient"
        protected var spKey_userName = "userName"
        protected var spKey_password = "password"
        protected var spKey_accessToken = "accessToken"
        protected var spKey_refreshToken = "refreshToken"
        protected var spKey_serviceTicket = "serviceTicket"
    }
}
