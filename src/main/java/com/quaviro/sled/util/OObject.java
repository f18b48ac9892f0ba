package com.quaviro.sled.util;

/**
 * A holder a method fills in for its caller: an out parameter, or a value a callback changes.
 */
public class OObject<T> {

    private T value;

    public OObject() {
    }

    public OObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
