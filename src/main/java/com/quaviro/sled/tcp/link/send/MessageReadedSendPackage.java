/*
 * Builds a command-14 frame from the read instruct's send JSON. It keeps the client and the
 * instruct model on the package, and the model can be read back through
 * getMessageReadedInstructModel.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.send.SendPackage;

import org.json.JSONException;

/**
 * A read instruct (command 14). It waits until the server's receipt (command 19) removes it
 * through MessageClient.receiveMessageReadedInstructReceipt.
 */
public class MessageReadedSendPackage extends SendPackage {
    /**
     * Marked transient, so a package restored by Java serialization has a null client.
     */
    protected transient MessageClient client;
    protected MessageReadedInstructModel messageReadedInstructModel;

    public MessageReadedSendPackage(MessageClient client, MessageReadedInstructModel messageReadedInstructModel) throws JSONException {
        // toSendJson can throw JSONException, which ends the constructor before either field is
        // set.
        super((byte) 14, (byte) 0, messageReadedInstructModel.toSendJson());
        this.client = client;
        this.messageReadedInstructModel = messageReadedInstructModel;
    }

    public MessageReadedInstructModel getMessageReadedInstructModel() {
        return messageReadedInstructModel;
    }
}
