package com.quaviro.utils;

/**
 * The utils package's way to the app's key/value cache (com.quaviro.sled.util.ACache) without a
 * context: it works in the application given to UtilsSdk.
 */
public class ACache {

    public static com.quaviro.sled.util.ACache get() {
        return com.quaviro.sled.util.ACache.get(UtilsSdk.application);
    }
}
