/*
 * Process-wide singleton that lazily creates a Guava EventBus, which delivers events on the
 * posting thread, and an AsyncEventBus backed by a cached thread pool. Both buses feed one shared
 * list of registered subscribers. The register methods add an object to its bus and to the list,
 * and the unregister methods remove it from both.
 */
package com.quaviro.sled.eventbus;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class BGEventBus {
    /**
     * Volatile so the double-checked locking below publishes fully built objects.
     */
    private static volatile BGEventBus mInstance;
    private volatile EventBus mEventBus;
    private volatile AsyncEventBus mAsyncEventBus;
    /**
     * Shared by both buses. An object registered on both appears twice, and each unregister call
     * removes only one occurrence, so isRegistered stays true until both are undone. It does not
     * tell which bus an object is on.
     */
    protected List registeredList = Collections.synchronizedList(new ArrayList());

    public static BGEventBus getInstance() {
        if (mInstance == null) {
            synchronized (BGEventBus.class) {
                if (mInstance == null) {
                    mInstance = new BGEventBus();
                }
            }
        }
        return mInstance;
    }

    public EventBus getEventBus() {
        if(mEventBus == null) {
            synchronized (BGEventBus.class) {
                if (mEventBus == null) {
                    mEventBus = new EventBus();
                }
            }
        }
        return mEventBus;
    }

    public AsyncEventBus getAsyncEventBus() {
        if(mAsyncEventBus == null) {
            synchronized (BGEventBus.class) {
                if (mAsyncEventBus == null) {
                    // The cached pool creates threads on demand and reuses idle ones.
                    mAsyncEventBus = new AsyncEventBus(Executors.newCachedThreadPool());
                }
            }
        }
        return mAsyncEventBus;
    }

    public void registerEventBus(Object object) {
        getEventBus().register(object);
        registeredList.add(object);
    }

    public void unregisterEventBus(Object object) {
        // Guava throws when the object was never registered, and that exception is swallowed here,
        // so unregistering an unknown object does nothing.
        try {
            registeredList.remove(object);
            getEventBus().unregister(object);
        } catch (Exception e) {}
    }

    public void registerAsyncEventBus(Object object) {
        getAsyncEventBus().register(object);
        registeredList.add(object);
    }

    public void unregisterAsyncEventBus(Object object) {
        try {
            registeredList.remove(object);
            getAsyncEventBus().unregister(object);
        } catch (Exception e) {}
    }

    public boolean isRegistered(Object object) {
        return registeredList.contains(object);
    }
}
