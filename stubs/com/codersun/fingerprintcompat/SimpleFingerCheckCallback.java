// Stand-in for the fingerprintcompat library's callback adapter (needs the device's fingerprint
// hardware).
package com.codersun.fingerprintcompat;

public abstract class SimpleFingerCheckCallback implements FingerCheckCallback {
    @Override
    public void onCancel() {
    }
}
