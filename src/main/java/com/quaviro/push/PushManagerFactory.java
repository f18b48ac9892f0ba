/*
 * Chooses the push channel of the phone's maker by matching the manufacturer name, or null when no
 * maker matches.
 */
package com.quaviro.push;

import android.os.Build;

import java.util.Locale;

import com.quaviro.push.emui.EmuiPushManager;
import com.quaviro.push.flyme.FlymePushManager;
import com.quaviro.push.miui.MiuiPushManager;
import com.quaviro.push.oppo.OppoPushManager;

/**
 * The push channel of the phone's maker, or null on a phone without one.
 */
public class PushManagerFactory {

    public static AbstractPushManager createPushManager() {
        // Lower-casing with the root locale makes "HUAWEI" become "huawei" on any device locale,
        // and a null manufacturer becomes "", which matches nothing.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        if (maker.contains("xiaomi"))
            return new MiuiPushManager();
        if (maker.contains("huawei") || maker.contains("honor"))
            return EmuiPushManager.isEnabled() ? new EmuiPushManager() : null;
        if (maker.contains("meizu"))
            return new FlymePushManager();
        if (maker.contains("oppo"))
            return new OppoPushManager();
        return null;
    }
}
