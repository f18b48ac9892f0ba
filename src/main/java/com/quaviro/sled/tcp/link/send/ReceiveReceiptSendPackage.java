package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;
import com.google.gson.JsonObject;

/** Delivery receipt for a received message (command 4, {"msgId": id}); no answer is awaited. */
public class ReceiveReceiptSendPackage extends SendPackage {
    public ReceiveReceiptSendPackage(String msgId) {
        super((byte) 4, (byte) 0, createContent(msgId));
    }

    protected static String createContent(String msgId) {
        JsonObject json = new JsonObject();
        json.addProperty("msgId", msgId);
        return json.toString();
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
