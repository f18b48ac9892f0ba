/*
 * Checks that a host port accepts TCP connections by opening a telnet connection and closing it at
 * once; a refusal or timeout comes out as an IOException from connect.
 */
package com.quaviro.utils.network;

import com.quaviro.utils.LogPrint;

import java.io.IOException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetClientUtil {

    TelnetClient client = new TelnetClient();

    public TelnetClientUtil(int connectTimeout) {
        client.setConnectTimeout(connectTimeout);
    }

    public void telnet(String address, int port) throws IOException {
        LogPrint.debug(String.format("telnet:%s %s", address, port));
        client.connect(address, port);
        client.disconnect();
    }

}
