/*
 * Base for v3 operations run through SsoClient.doAction, which sets authenticationService and
 * ssoClient before invoke; reading them earlier throws UninitializedPropertyAccessException.
 * Subclasses run calls synchronously through callResult, and resolveResult adds a check on the
 * error field.
 */
package com.quaviro.ssov3.action

import android.text.TextUtils
import com.quaviro.ssov3.ServiceResultModel
import com.quaviro.ssov3.SsoClient
import com.quaviro.ssov3.netapi.IAuthenticationService
import retrofit2.Call

abstract class BaseAction {

    lateinit var authenticationService: IAuthenticationService
    lateinit var ssoClient: SsoClient

    abstract fun invoke()

    protected fun resolveResult(call: Call<ServiceResultModel>): ServiceResultModel? {
        val resultModel = callResult(call)
        if (!TextUtils.isEmpty(resultModel?.error)) {
            throw Exception("login fail:" + resultModel?.error + ",desc:" + resultModel?.errorDesc)
        }
        return resultModel
    }

    @Throws(Exception::class)
    protected fun <T> callResult(call: Call<T>): T {
        val response = call.execute()
        // Codes 200 through 300 inclusive pass: 204 passes and 301 throws.
        if (response.code() < 200 || response.code() > 300) {
            throw Exception("sso response error code:${response.code()}")
        }
        return response.body()
    }
}
