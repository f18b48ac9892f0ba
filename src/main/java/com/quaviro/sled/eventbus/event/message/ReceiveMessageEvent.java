/*
 * Event carrying an array of DMessageModel, built only through its two factory methods because the
 * constructor is private.
 */
package com.quaviro.sled.eventbus.event.message;

import com.quaviro.sled.model.DMessageModel;

import java.util.List;

public class ReceiveMessageEvent {
    protected DMessageModel[] msgs;

    private ReceiveMessageEvent() {

    }

    public DMessageModel[] getMsgs() {
        // Returns the internal array itself, so changes made by a subscriber are seen by all
        // others.
        return msgs;
    }

    public static ReceiveMessageEvent fromMsg(DMessageModel msg) {
        ReceiveMessageEvent event = new ReceiveMessageEvent();
        event.msgs = new DMessageModel[]{msg};
        return event;
    }

    public static ReceiveMessageEvent fromMsgList(List<DMessageModel> list) {
        ReceiveMessageEvent event = new ReceiveMessageEvent();
        // toArray with a zero-length array allocates a new array of the right size. An empty list
        // gives an empty array, and later changes to the list do not reach the event.
        event.msgs = list.toArray(new DMessageModel[0]);
        return event;
    }
}
