/*
 * Fingerprint lock method; it shows LockScreenActivityNormal hosting
 * FingerprintLockScreenFragment. The static helpers build a hardware wrapper and check, in order,
 * that the device supports fingerprints, that permission is granted and that a fingerprint is
 * enrolled. A failed check throws CustomException with a localized message. In forced mode the
 * provider calls tryShowDialogOnForcedToEnable on every resume. That call either makes fingerprint
 * the only enabled lock or keeps one blocking dialog up until a fingerprint is enrolled.
 * toggleEnable refuses to switch an enabled fingerprint lock off when enabling it is forced.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.FingerprintLockScreenFragment;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.jesusm.kfingerprintmanager.base.hardware.FingerprintHardware;
import com.jesusm.kfingerprintmanager.utils.CompatUtils;

/**
 * 指纹锁屏
 */
public class FingerprintLockScreen implements ILockScreen {
    private CommonDialog2 commonDialog2;

    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableFingerprintLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context activity, boolean canBack) {
        Intent intent = new Intent(activity, LockScreenActivityNormal.class);
        // The "class" extra picks which fragment the shared lock activity hosts.
        intent.putExtra("class", FingerprintLockScreenFragment.class);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context such as the
        // broadcast receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    @Override
    public boolean isOpened() {
        // The activity is shared with gesture lock, so this is true whichever fragment is on
        // screen.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
    }

    public static FingerprintHardware createFingerprintHardware(){
        // A new wrapper is built on each call over the application context, with nothing cached.
        return new FingerprintHardware(BaseApplication.Instance,
                new FingerprintHardware.SystemFingerprintManager(BaseApplication.Instance,
                        FingerprintManagerCompat.from(BaseApplication.Instance)), new CompatUtils());
    }

    /**
     * 检测当前设备指纹是否可用：设备支持和已经设置有指纹
     * @throws CustomException
     */
    public static void checkFingerprintEnable() throws CustomException{
        FingerprintHardware fingerprintHardware = createFingerprintHardware();
        // The checks stop at the first failure, so a device without hardware never reaches the
        // permission or enrollment checks.
        if(!fingerprintHardware.isHardwareEnable()) {
            //不支持指纹解锁
            throw new CustomException(UITools.getString(R.string.device_not_support_fingerprint_unlocking));
        }

        if(!fingerprintHardware.isPermissionGranted()) {
            //应用没有指纹权限
            throw new CustomException(UITools.getString(R.string.current_application_is_not_authorized_allow_fingerprints));

        }
        if(!fingerprintHardware.hasFingerprintRegistered()) {
            //当前设备还没有设置指纹
            throw new CustomException(UITools.getString(R.string.current_device_has_not_been_set_up_for_fingerprint_authentication));
        }
    }

    @Override
    public void tryShowDialogOnForcedToEnable(final Context context) {
        try {
            final FingerprintHardware fingerprintHardware = createFingerprintHardware();
            // With a fingerprint enrolled, any open prompt is closed and the other lock settings
            // are switched off, leaving fingerprint as the only enabled lock.
            if(fingerprintHardware.hasFingerprintRegistered()){
                if(commonDialog2 != null && commonDialog2.isShowing()) {
                    commonDialog2.dismiss();
                }
                ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                ModuleApiManager.getSettingApi().setEnableFaceLock(context, false);
                ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(context, false);
                ModuleApiManager.getSettingApi().setEnableFingerprintLock(context, true);
            }else{
                // The field keeps at most one prompt showing across repeated resumes.
                if(commonDialog2 != null && commonDialog2.isShowing())
                    return;
                commonDialog2 = new CommonDialog2.Builder(context)
                        .setMessage(R.string.please_go_to_the_system_setting_for_fingerprint_recording_first)
                        .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int which) {
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                    // Opens the fingerprint setup flow; its callback clears the
                                    // dialog field and checks enrollment again, so a further
                                    // resume can prompt again if nothing was enrolled.
                                    FingerprintSettingInfoCheck.getInstance(context).startFingerprint(new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            commonDialog2 = null;
                                            if(fingerprintHardware.hasFingerprintRegistered()){
                                                ModuleApiManager.getSettingApi().setEnableGestureLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableFaceLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableWiiAuthFaceLock(context, false);
                                                ModuleApiManager.getSettingApi().setEnableFingerprintLock(context, true);
                                                // Raising the need-lock flag means the user must
                                                // pass the new fingerprint lock before going on.
                                                CMBaseApplication.setNeedStartScreenLock(true);
                                            }
                                        }
                                    });
                                }else if(which == DialogInterface.BUTTON_NEGATIVE){
                                    // Declining the prompt exits the whole application.
                                    BaseApplication.Instance.exit();
                                }
                            }
                        })
                        .setPositiveButton(UITools.getLocaleTextResource(R.string.setting_text))
                        .setNegativeButton(R.string.close)
                        .setCancelable(false)
                        .create();
                commonDialog2.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean toggleEnable() {
        // Returns false with a long toast when the user tries to switch off an enabled, forced
        // fingerprint lock; every other case is allowed.
        if(isEnabled() && ATCompileUtil.ATMySelf.isForcedToEnableFingerprint) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.for_security_reasons_turning_off_fingerprint_is_not_allowed), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }
}
