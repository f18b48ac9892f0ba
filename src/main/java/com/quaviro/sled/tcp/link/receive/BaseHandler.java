package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

import java.nio.charset.StandardCharsets;

/** Handles one received frame; MessageClient makes one per frame from the handler class map. */
public abstract class BaseHandler {
    protected MessageClient client;
    protected ReceivePackage pkg;

    public BaseHandler(MessageClient client, ReceivePackage pkg) {
        this.client = client;
        this.pkg = pkg;
    }

    public abstract void handle() throws Exception;

    /** The part at index as UTF-8 text. */
    protected String getContentString(int index) throws Exception {
        return new String(pkg.getDataContents()[index].getData(), StandardCharsets.UTF_8);
    }
}
