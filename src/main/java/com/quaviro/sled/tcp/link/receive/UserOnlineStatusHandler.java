package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

import org.json.JSONObject;

/** Command 25: this user's desktop client came online or went offline ({"online": bool}). */
public class UserOnlineStatusHandler extends BaseHandler {
    public UserOnlineStatusHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        JSONObject json = new JSONObject(getContentString(0));
        client.setPcOnline(json.optBoolean("online"));
    }
}
