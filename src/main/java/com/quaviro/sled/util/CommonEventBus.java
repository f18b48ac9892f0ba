package com.quaviro.sled.util;

import com.google.common.eventbus.EventBus;

/**
 * The event bus the contact, disk and enterprise screens use to tell each other of changes;
 * separate from the app-wide BGEventBus.
 */
public class CommonEventBus {

    private static CommonEventBus instance;
    private final EventBus eventBus = new EventBus("CommonEventBus");

    public static synchronized CommonEventBus getInstance() {
        if (instance == null)
            instance = new CommonEventBus();
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void registerEventBus(Object object) {
        eventBus.register(object);
    }

    /**
     * An object that was never registered is ignored.
     */
    public void unregisterEventBus(Object object) {
        try {
            eventBus.unregister(object);
        } catch (IllegalArgumentException e) {
            LogPrint.warning("CommonEventBus", "not registered: " + object);
        }
    }
}
