/*
 * Reads the id from the first JSON part. It then has the client drop each stored delete request
 * whose id equals that id.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.DeleteConversationSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

/** Command 106: the server deleted the conversation; the stored request with this id is done. */
public class DeleteConversationReplyHandler extends BaseHandler {
    public DeleteConversationReplyHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        // A reply without an id gives null, and equals(null) is false, so no package matches and
        // nothing is removed.
        final String id = new JSONObject(getContentString(0)).optString("id", null);
        client.removeAfterReply(new Method.Func1<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage p) {
                return p instanceof DeleteConversationSendPackage
                        && ((DeleteConversationSendPackage) p).getId().equals(id);
            }
        });
    }
}
