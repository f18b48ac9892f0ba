// Stand-in for the fingerprintcompat library's check callback (needs the device's fingerprint
// hardware).
package com.codersun.fingerprintcompat;

public interface FingerCheckCallback {
    void onSucceed();

    void onError(String errorMessage);

    void onCancel();
}
