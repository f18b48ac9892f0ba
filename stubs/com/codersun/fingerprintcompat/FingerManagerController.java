// Stand-in for the fingerprintcompat library's controller (needs the device's fingerprint
// hardware). startListener asks the platform; where no fingerprint hardware or no enrolled finger
// is found (always on a JVM) it reports an error and shows no prompt.
package com.codersun.fingerprintcompat;

import android.app.Activity;
import android.app.Application;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * The setters store texts and callbacks and return this object, and create() returns it unchanged.
 * startListener calls onError in every branch, even with hardware and an enrolled finger, where
 * the library shows its prompt and may call onSucceed.
 */
public class FingerManagerController {
    private Application application;
    private String title;
    private String des;
    private String dialogTitle;
    private String negativeText;
    private FingerCheckCallback fingerCheckCallback;
    private AonFingerChangeCallback fingerChangeCallback;

    public FingerManagerController setApplication(Application application) {
        this.application = application;
        return this;
    }

    public FingerManagerController setTitle(String title) {
        this.title = title;
        return this;
    }

    public FingerManagerController setDes(String des) {
        this.des = des;
        return this;
    }

    public FingerManagerController setLinkFingerDialogApi23(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public FingerManagerController setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public FingerManagerController setFingerCheckCallback(FingerCheckCallback callback) {
        fingerCheckCallback = callback;
        return this;
    }

    public FingerManagerController setFingerChangeCallback(AonFingerChangeCallback callback) {
        fingerChangeCallback = callback;
        return this;
    }

    public FingerManagerController create() {
        return this;
    }

    public FingerDialogApi23 getFingerDialogApi23() {
        return null;
    }

    public void startListener(Activity activity) {
        FingerprintManagerCompat fingerprint = FingerprintManagerCompat.from(application != null ? application : activity);
        if (fingerCheckCallback == null)
            return;
        if (!fingerprint.isHardwareDetected())
            fingerCheckCallback.onError("Fingerprint hardware not available");
        else if (!fingerprint.hasEnrolledFingerprints())
            fingerCheckCallback.onError("No fingerprint enrolled");
        else
            fingerCheckCallback.onError("Fingerprint authentication not available");
    }
}
