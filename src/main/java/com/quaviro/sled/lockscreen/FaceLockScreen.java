/*
 * Face lock method that takes its on/off state from the face-lock setting and shows
 * FaceLockScreenActivity, passing canBack as an extra. It counts as open only when the current
 * activity is exactly that class. It has no forced-enable prompt, and switching it off is always
 * allowed.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.FaceLockScreenActivity;
import com.quaviro.sled.module.ModuleApiManager;

public class FaceLockScreen implements ILockScreen {
    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableFaceLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context activity, boolean canBack) {
        Intent i = new Intent(activity, FaceLockScreenActivity.class);
        i.putExtra("canBack", canBack);
        return i;
    }

    @Override
    public boolean isOpened() {
        // An exact class comparison means subclasses of the lock activity do not count as open.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(FaceLockScreenActivity.class);
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {
    }

    @Override
    public boolean toggleEnable() {
        return true;
    }
}
