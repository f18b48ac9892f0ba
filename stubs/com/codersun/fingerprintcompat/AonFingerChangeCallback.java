// Stand-in for the fingerprintcompat library's enrolled-fingers-changed callback (needs the
// device's fingerprint hardware).
package com.codersun.fingerprintcompat;

public abstract class AonFingerChangeCallback {
    protected abstract void onFingerDataChange();
}
