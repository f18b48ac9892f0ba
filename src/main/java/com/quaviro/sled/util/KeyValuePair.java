package com.quaviro.sled.util;

import java.io.Serializable;

/**
 * A key with its value, e.g. an option of a choice field: the key is sent, the value shown.
 */
public class KeyValuePair<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private K key;
    private V value;

    public KeyValuePair() {
    }

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
