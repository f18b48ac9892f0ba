/*
 * Mutable holder that hands one DMessageModel to subscribers; it does not extend BaseResultEvent.
 */
package com.quaviro.sled.eventbus.event.message;

import com.quaviro.sled.model.DMessageModel;

public class ProcessNewMessageEvent {
    protected DMessageModel msg;

    public DMessageModel getMsg() {
        return msg;
    }

    public void setMsg(DMessageModel msg) {
        this.msg = msg;
    }
}
