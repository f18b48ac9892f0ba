package com.quaviro.sled.eventbus.event;

/**
 * An event whose subscriber answers it: the poster reads the result back after posting (null
 * when no subscriber handled it).
 */
public class BaseResultEvent<T> {
    protected T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
