/*
 * Parses the receipt and moves the client clock to its send time. It then gathers every waiting
 * MessageSendPackage whose message has the same msgId. Each match gets the receipt and the send
 * time, and then sendSuccess is called for it.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.MessageSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

/**
 * Command 4: the receipt of a sent message. The waiting package gets the receipt and the
 * server's send time, then completes, which reports the result.
 */
public class MessageReceiptHandler extends BaseHandler {
    public MessageReceiptHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        final MessageReceiptModel receipt = MessageReceiptModel.parse(getContentString(0));
        // A receipt without sendTime parses to 0, which leaves the clock and the message send time
        // unchanged.
        if (receipt.getSendTime() > 0)
            client.setServerTime(receipt.getSendTime());
        final List<MessageSendPackage> matched = new ArrayList<MessageSendPackage>();
        // Matches are only collected during the walk, and sendSuccess is called after
        // foreachPkgList has returned, not from inside its callback.
        client.foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage tmpPkg) throws Exception {
                // A receipt without msgId matches no package, so nothing completes.
                if (tmpPkg instanceof MessageSendPackage
                        && receipt.getMsgId() != null
                        && receipt.getMsgId().equals(((MessageSendPackage) tmpPkg).getMsgModel().getMsgId())) {
                    matched.add((MessageSendPackage) tmpPkg);
                    return true;
                }
                return false;
            }
        });
        for (MessageSendPackage sendPackage : matched) {
            sendPackage.setReceiptModel(receipt);
            if (receipt.getSendTime() > 0)
                sendPackage.getMsgModel().setSendTime(receipt.getSendTime());
            client.sendSuccess(sendPackage);
        }
    }
}
