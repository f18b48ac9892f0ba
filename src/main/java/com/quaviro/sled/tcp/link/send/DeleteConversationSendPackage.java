package com.quaviro.sled.tcp.link.send;

import com.google.gson.JsonObject;

/**
 * Asks the server to delete a conversation's messages up to lastSendTime (command 106). Stored
 * until the reply with its id arrives, so it survives restarts.
 */
public class DeleteConversationSendPackage extends EnsureSuccessSendPackage {
    private static final long serialVersionUID = -3325062466981934128L;

    protected String talkWithId;
    protected long lastSendTime;

    public DeleteConversationSendPackage(String talkWithId, long lastSendTime) {
        super((byte) 106, (byte) 0);
        this.talkWithId = talkWithId;
        this.lastSendTime = lastSendTime;
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("talkWithId", talkWithId);
        json.addProperty("lastSendTime", lastSendTime);
        setDataContent(json.toString());
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }
}
