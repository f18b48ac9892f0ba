/*
 * Parses each part into a message and hands the messages to the client in part order.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.LogPrint;

/** Command 3: one message JSON per part. */
public class ReceiveMessageHandler extends BaseHandler {
    public ReceiveMessageHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        // Unlike the offline page handler, a part that fails to parse throws out of handle. The
        // parts after it are then neither parsed nor delivered.
        for (int i = 0; i < pkg.getDataCount(); i++) {
            String json = getContentString(i);
            LogPrint.debug("TCP", "收到消息 -> " + json);
            BaseMessageModel msg = client.parseJsonToMessage(json);
            client.receiveMessage(msg);
        }
    }
}
