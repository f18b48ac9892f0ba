/*
 * Checks whether the host and port from a URI string accept a connection, using the Commons Net
 * telnet client with a five-second connect timeout.
 */
package com.quaviro.sled.util

import android.net.Uri
import okhttp3.HttpUrl
import org.apache.commons.net.telnet.TelnetClient

class TelnetClientUtil(uriString: String) {
    protected var uriString: String = uriString
    var host: String?
    var port: Int
    val client: TelnetClient

    init {

        var uri = Uri.parse(this.uriString)
        this.host = uri.host
        this.port = uri.port
        // Without an explicit port the scheme's default is used, for example 80 for http and 443
        // for https.
        if (this.port == -1) {
            this.port = HttpUrl.defaultPort(uri.scheme ?: "")
        }
        this.client = TelnetClient()
        this.client.connectTimeout = 5000
    }
    fun telnet(): Boolean {
        // Any failure, such as an unknown host or a timeout, is printed and returns false.
        try {
            LogPrint.debug("telnet:$host $port")
            this.client.connect(this.host, this.port);
            return true
        }
        catch(e: Throwable)
        {
            e.printStackTrace()
        }
        return false
    }
}
