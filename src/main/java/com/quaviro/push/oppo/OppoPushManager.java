/*
 * Keeps one app key and secret in static fields shared by every instance, set through setting, and
 * reports the device OS as "ColorOS".
 */
package com.quaviro.push.oppo;

import com.quaviro.push.VendorPushManager;

public class OppoPushManager extends VendorPushManager {
    protected static String appKey;
    protected static String appSecret;

    public static void setting(String appKey, String appSecret) {
        OppoPushManager.appKey = appKey;
        OppoPushManager.appSecret = appSecret;
    }

    @Override
    public String getDeviceOs() {
        return "ColorOS";
    }
}
