package com.quaviro.push.emui;

import com.quaviro.push.VendorPushManager;

/**
 * Huawei's channel takes its app id from the app's own configuration, so setting has nothing to
 * store but marks the channel usable.
 */
public class EmuiPushManager extends VendorPushManager {
    protected static boolean enabled;

    public static void setting() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getDeviceOs() {
        return "EMUI";
    }
}
