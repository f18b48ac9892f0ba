// Stand-in for the androidx FingerprintManagerCompat (not served here): answers from the
// framework's fingerprint service, and "no" where the device has no fingerprint feature.
package androidx.core.hardware.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

@SuppressWarnings("deprecation")
public class FingerprintManagerCompat {
    private final Context mContext;

    private FingerprintManagerCompat(Context context) {
        mContext = context;
    }

    public static FingerprintManagerCompat from(Context context) {
        return new FingerprintManagerCompat(context);
    }

    public boolean hasEnrolledFingerprints() {
        FingerprintManager fp = fingerprintManager();
        return fp != null && fp.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        FingerprintManager fp = fingerprintManager();
        return fp != null && fp.isHardwareDetected();
    }

    private FingerprintManager fingerprintManager() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            return null;
        return mContext.getSystemService(FingerprintManager.class);
    }
}
