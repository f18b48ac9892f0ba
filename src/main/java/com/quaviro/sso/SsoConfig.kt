/*
 * Holds one process-wide SSO configuration, returned by getInstance through a holder object that
 * creates the single instance on first use.
 */
package com.quaviro.sso

import android.content.Context

import okhttp3.OkHttpClient

class SsoConfig {

    lateinit var baseUrl: String
        get
        private set

    var okHttpClientBuilder: OkHttpClient.Builder? = null

    var clientId: String? = null

    var clientSecret: String? = null

    lateinit var context: Context

    fun setBaseUrl(url:String):SsoConfig {
        // A missing trailing slash is appended, so "api/v2" becomes "api/v2/".
        baseUrl = if (url.endsWith('/')) url else url+"/"
        return this
    }

    companion object {
        private object Inner {
            val instance = SsoConfig()
        }

        fun getInstance() = Inner.instance
    }
}
