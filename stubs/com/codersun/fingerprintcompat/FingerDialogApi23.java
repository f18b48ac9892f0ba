// Stand-in for the fingerprintcompat library's API 23 prompt dialog (needs the device's
// fingerprint hardware): never shown here.
package com.codersun.fingerprintcompat;

public class FingerDialogApi23 {
    public boolean isVisible() {
        return false;
    }

    public void dismiss() {
    }
}
