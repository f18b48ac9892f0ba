/*
 * Xiaomi's push channel, reporting MIUI as its system. setting keeps the app id and key in static
 * fields shared by every instance.
 */
package com.quaviro.push.miui;

import com.quaviro.push.VendorPushManager;

public class MiuiPushManager extends VendorPushManager {
    protected static String appId;
    protected static String appKey;

    public static void setting(String appId, String appKey) {
        MiuiPushManager.appId = appId;
        MiuiPushManager.appKey = appKey;
    }

    @Override
    public String getDeviceOs() {
        return "MIUI";
    }
}
