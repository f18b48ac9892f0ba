/*
 * Event name paired with a parameter of any type, both set once in final fields.
 */
package com.quaviro.nativeplugin.plugins.broadcast;

/**
 * 页面间广播的事件：事件名与参数。
 */
public class BroadcastEvent<T> {
    public final String eventName;
    public final T param;

    public BroadcastEvent(String eventName, T param) {
        this.eventName = eventName;
        this.param = param;
    }
}
