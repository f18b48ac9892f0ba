/*
 * Answers a wakeup message by sending a heartbeat through the client. The incoming package is not
 * read.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

public class WakeupHandler extends BaseHandler {
    public WakeupHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        client.sendHeartbeat();
    }
}
