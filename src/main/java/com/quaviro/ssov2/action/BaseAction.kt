/*
 * Base for SSO actions: SsoClient.doAction fills both lateinit fields and then calls invoke.
 * callResult executes a Retrofit call synchronously on the current thread and returns the body for
 * status codes 200 through 300, throwing on any other code. resolveResult also parses that text
 * into a LoginResultModel and throws unless its mode is "ok".
 */
package com.quaviro.ssov2.action

import com.quaviro.ssov2.LoginResultModel
import com.quaviro.ssov2.SsoClient
import com.quaviro.ssov2.netapi.IAuthenticationService
import com.quaviro.ssov2.resolve.SsoV2ResultResolver

import retrofit2.Call

abstract class BaseAction {
    lateinit var ssoClient: SsoClient
    lateinit var authenticationService: IAuthenticationService

    abstract operator fun invoke()

    protected fun resolveResult(call: Call<String>) : LoginResultModel {
        val result = callResult(call)

        val loginResultModel = LoginResultModel()
        // A successful response with no body fails here with a NullPointerException.
        val ssoV2Resolve = SsoV2ResultResolver(result!!)
        ssoV2Resolve.fillIn(loginResultModel)

        if ("ok" != loginResultModel.mode) {
            throw Exception("mode:"+loginResultModel.mode+",error:"+loginResultModel.error)
        }

        return loginResultModel
    }


    protected fun <T>callResult(call: Call<T>) : T? {
        val callResponse = call.execute()
        if (callResponse.code() >= 200 && callResponse.code() <= 300) {
            return callResponse.body()
        } else {
            throw Exception("sso response error code:"+callResponse.code())
        }
    }
}
