/*
 * Signals an SSO server refusal, as a subtype of SsoException.
 */
package com.quaviro.sso.exception

class ServerRefuseException:SsoException {
    constructor(errorMessage:String):super(errorMessage)
    constructor(e:Throwable):super(e)
}
