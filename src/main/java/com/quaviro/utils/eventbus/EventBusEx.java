/*
 * Process-wide holder for one synchronous and one asynchronous Guava event bus, each created on
 * first use, plus a list of the objects registered through it. The register methods hand the
 * object to the chosen bus and record it. isRegistered answers from that list and does not tell
 * which bus holds the object.
 */
package com.quaviro.utils.eventbus;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class EventBusEx {
    /**
     * All three lazy fields use double-checked locking on EventBusEx.class. volatile makes a newly
     * created object visible to threads that skip the lock.
     */
    private static volatile EventBusEx mInstance = null;
    private volatile EventBus mEventBus = null;
    private volatile AsyncEventBus mAsyncEventBus = null;

    /**
     * Shared by both buses and kept in registration order. An object registered twice appears
     * twice, and each unregister removes only one entry.
     */
    protected List registeredList = Collections.synchronizedList(new ArrayList());

    public static EventBusEx getInstance() {
        if (mInstance == null) {
            synchronized (EventBusEx.class) {
                if (mInstance == null) {
                    mInstance = new EventBusEx();
                }
            }
        }
        return mInstance;
    }

    public EventBus getEventBus() {
        if (mEventBus == null) {
            synchronized (EventBusEx.class) {
                if (mEventBus == null) {
                    mEventBus = new EventBus();
                }
            }
        }
        return mEventBus;
    }

    public AsyncEventBus getAsyncEventBus() {
        if (mAsyncEventBus == null) {
            synchronized (EventBusEx.class) {
                if (mAsyncEventBus == null) {
                    // Subscribers run on threads from an unbounded cached pool, not on the posting
                    // thread.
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
        try {
            // Removed from the list first, so the entry is gone even when Guava throws
            // IllegalArgumentException for an object it never registered. That exception is
            // swallowed.
            registeredList.remove(object);
            getEventBus().unregister(object);
        } catch (Exception e) {
        }
    }

    public void registerAsyncEventBus(Object object) {
        getAsyncEventBus().register(object);
        registeredList.add(object);
    }

    public void unregisterAsyncEventBus(Object object) {
        try {
            registeredList.remove(object);
            getAsyncEventBus().unregister(object);
        } catch (Exception e) {
        }
    }

    public boolean isRegistered(Object object) {
        return registeredList.contains(object);
    }
}
