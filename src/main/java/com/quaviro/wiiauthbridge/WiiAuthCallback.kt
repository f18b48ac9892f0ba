/*
 * Receives a single WiiAuthResult when the bridge activity finishes.
 */
package com.quaviro.wiiauthbridge

interface WiiAuthCallback {
    fun onResult(result: WiiAuthResult)
}
