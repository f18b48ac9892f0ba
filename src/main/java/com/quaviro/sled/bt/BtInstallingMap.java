package com.quaviro.sled.bt;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Install progress (percent) of the light apps being installed, by app code; an app that is not
 * being installed has no entry.
 */
public class BtInstallingMap extends ConcurrentHashMap<String, Integer> {
    private static final BtInstallingMap instance = new BtInstallingMap();

    public static BtInstallingMap getInstance() {
        return instance;
    }
}
