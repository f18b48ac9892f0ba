/*
 * Authentication outcome with mutable fields; toString wraps the message in single quotes.
 */
package com.quaviro.wiiauthbridge

data class WiiAuthResult(
    var resultCode: Int,
    var resultMessage: String,
    var httpResponseCode: Int,
    var authResultCode: Int
) {
    override fun toString(): String {
        return "WiiAuthResult(resultCode=$resultCode, resultMessage='$resultMessage', httpResponseCode=$httpResponseCode, authResultCode=$authResultCode)"
    }
}
