package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

import org.json.JSONObject;

/**
 * Command 14: someone (another party, or this user on another device) read messages. The read
 * instruct JSON becomes an invisible read notice (type 95) from its reader, which the message
 * processor applies like any received notice.
 */
public class MessageReadedHandler extends BaseHandler {
    public static final int MSG_TYPE_READED = 95;

    public MessageReadedHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String content = getContentString(0);
        JSONObject json = new JSONObject(content);
        BaseMessageModel msg = client.createMsgModel(json.optString("toCompany", null),
                json.optString("toId", null), json.optString("toName", null),
                json.optInt("toType"), MSG_TYPE_READED, content);
        msg.setMsgId(json.optString("msgId", msg.getMsgId()));
        msg.setFromId(json.optString("fromId", msg.getFromId()));
        msg.setFromName(json.optString("fromName", msg.getFromName()));
        msg.setFromType(json.optInt("fromType", msg.getFromType()));
        msg.setFromCompany(json.optString("fromCompany", msg.getFromCompany()));
        long readTime = json.optLong("clientReadTime");
        if (readTime > 0)
            msg.setSendTime(readTime);
        msg.setIsReceived(1);
        msg.setSendStatus(3);
        msg.setIsVisible(false);
        msg.setCountUnread(false);
        client.receiveMessage(msg);
    }
}
