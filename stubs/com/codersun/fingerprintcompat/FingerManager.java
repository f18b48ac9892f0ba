// Stand-in for the fingerprintcompat library's entry point (needs the device's fingerprint
// hardware): no fingerprint data is kept, so there is nothing to update.
package com.codersun.fingerprintcompat;

import android.content.Context;

public class FingerManager {
    public static FingerManagerController build() {
        return new FingerManagerController();
    }

    public static void updateFingerData(Context context) {
    }
}
