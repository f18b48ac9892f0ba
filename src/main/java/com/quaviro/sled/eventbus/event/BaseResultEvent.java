package com.quaviro.sled.eventbus.event;

import com.google.common.eventbus.EventBus;

/**
 * An event whose subscriber answers it: handle posts it, and the poster reads the result right
 * after (null when no subscriber took it).
 */
public class BaseResultEvent<T> {
    protected T result;

    /** Posts this event on the bus; subscribers run before this returns. */
    public void handle(EventBus eventBus) {
        eventBus.post(this);
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
