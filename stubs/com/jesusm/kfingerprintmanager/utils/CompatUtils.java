// Stand-in for the kfingerprintmanager library's CompatUtils (fingerprint helper for devices).
package com.jesusm.kfingerprintmanager.utils;

import android.os.Build;

public class CompatUtils {
    public boolean isMarshmallowDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
