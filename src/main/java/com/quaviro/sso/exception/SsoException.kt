/*
 * Base SSO failure, built from either a message or a cause.
 */
package com.quaviro.sso.exception

open class SsoException: Exception {
    constructor(errorMessage:String):super(errorMessage)
    constructor(e:Throwable):super(e)
}
