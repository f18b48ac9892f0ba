// Stand-in for the kfingerprintmanager library's FingerprintHardware (fingerprint helper for
// devices): answers from the platform's fingerprint manager, so a device without the hardware
// (any JVM) reports it absent.
package com.jesusm.kfingerprintmanager.base.hardware;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.jesusm.kfingerprintmanager.utils.CompatUtils;

public class FingerprintHardware {
    public static class SystemFingerprintManager {
        private final FingerprintManagerCompat fingerprintManager;

        public SystemFingerprintManager(Context context, FingerprintManagerCompat fingerprintManager) {
            this.fingerprintManager = fingerprintManager;
        }

        public boolean isHardwareDetected() {
            return fingerprintManager.isHardwareDetected();
        }

        public boolean hasEnrolledFingerprints() {
            return fingerprintManager.hasEnrolledFingerprints();
        }
    }

    private final Context context;
    private final SystemFingerprintManager fingerprintManager;
    private final CompatUtils compatUtils;

    public FingerprintHardware(Context context, SystemFingerprintManager fingerprintManager, CompatUtils compatUtils) {
        this.context = context;
        this.fingerprintManager = fingerprintManager;
        this.compatUtils = compatUtils;
    }

    public boolean isHardwareEnable() {
        return compatUtils.isMarshmallowDevice() && fingerprintManager.isHardwareDetected();
    }

    public boolean isPermissionGranted() {
        return context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasFingerprintRegistered() {
        return isHardwareEnable() && fingerprintManager.hasEnrolledFingerprints();
    }
}
