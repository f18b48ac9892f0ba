/*
 * Meizu's push channel, reporting Flyme as its system. setting keeps the app id and key in static
 * fields shared by every instance.
 */
package com.quaviro.push.flyme;

import com.quaviro.push.VendorPushManager;

public class FlymePushManager extends VendorPushManager {
    protected static String appId;
    protected static String appKey;

    public static void setting(String appId, String appKey) {
        FlymePushManager.appId = appId;
        FlymePushManager.appKey = appKey;
    }

    @Override
    public String getDeviceOs() {
        return "Flyme";
    }
}
