/*
 * Takes msgId from the first JSON part and passes it to the client, which handles the waiting read
 * instruct.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

import org.json.JSONObject;

/** Command 19: the server got the read instruct with this msgId. */
public class MessageReadedReceiptHandler extends BaseHandler {
    public MessageReadedReceiptHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        // getString throws when msgId is missing, so handle fails instead of passing null on.
        String msgId = new JSONObject(getContentString(0)).getString("msgId");
        client.receiveMessageReadedInstructReceipt(msgId);
    }
}
