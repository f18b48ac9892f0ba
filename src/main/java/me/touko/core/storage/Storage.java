package me.touko.core.storage;

import java.util.List;

/**
 * A persistent store of texts by key.
 */
public interface Storage {

    void put(String key, String value);

    /**
     * The value of key, or null when there is none.
     */
    String get(String key);

    void remove(String key);

    /**
     * The keys stored, oldest first.
     */
    List<String> keys();
}
