/*
 * Reads an optional serverTime from the first part, sets the client clock from it, then calls
 * serverOk.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.LogPrint;

import org.json.JSONObject;

/** Command -56: the server accepted the verify package; an optional serverTime sets the clock. */
public class ServerOkHandler extends BaseHandler {
    public ServerOkHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "server ok");
        if (pkg.getDataCount() > 0) {
            // Bad JSON is printed and ignored, so serverOk is still reached. A missing serverTime
            // reads as 0, and that or a negative value leaves the clock unchanged.
            try {
                long serverTime = new JSONObject(getContentString(0)).optLong("serverTime");
                if (serverTime > 0)
                    client.setServerTime(serverTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        client.serverOk();
    }
}
