package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.OffLineMsgGoOnSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;

/**
 * Command 101: a page of the messages kept while this device was offline, one JSON per part. A
 * full page asks for the next one from the newest send time; a shorter page is the last.
 */
public class OffLineMessageHandler extends BaseHandler {
    public OffLineMessageHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        int count = pkg.getDataCount();
        long lastSendTime = 0;
        for (int i = 0; i < count; i++) {
            try {
                BaseMessageModel msg = client.parseJsonToMessage(getContentString(i));
                msg.setOffLineMsg(true);
                lastSendTime = Math.max(lastSendTime, msg.getSendTime());
                client.receiveMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (count >= MessageClient.OFFLINE_PAGE_SIZE) {
            client.sendPackage(new OffLineMsgGoOnSendPackage(lastSendTime));
        } else {
            client.receiveOffLineMsgEnd();
        }
    }
}
