/*
 * Wraps a user id as {"userId": id} in a command-23 frame. The id is kept on the package and read
 * back by getUserId.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;
import com.google.gson.JsonObject;

/** Asks for a user's work status (command 23); UserWorkStatusHandler completes it. */
public class QueryUserWorkStatusSendPackage extends SendPackage {
    protected String userId;

    public QueryUserWorkStatusSendPackage(String userId) {
        super((byte) 23, (byte) 0, createContent(userId));
        this.userId = userId;
    }

    /**
     * Static because it runs as an argument to the super call, before this object's fields can be
     * used.
     */
    protected static String createContent(String userId) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        return json.toString();
    }

    public String getUserId() {
        return userId;
    }
}
