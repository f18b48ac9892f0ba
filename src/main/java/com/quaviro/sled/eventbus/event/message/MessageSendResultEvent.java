package com.quaviro.sled.eventbus.event.message;

import com.quaviro.sled.model.DMessageModel;

/**
 * The send result of one message, posted after its status was stored.
 */
public class MessageSendResultEvent {
    protected DMessageModel msg;

    public DMessageModel getMsg() {
        return msg;
    }

    public void setMsg(DMessageModel msg) {
        this.msg = msg;
    }
}
