/*
 * Gesture lock method that takes its on/off state from the gesture-lock setting and shows
 * LockScreenActivityNormal hosting LockScreenFragment, with canBack passed as an extra. It counts
 * as open whenever that shared activity is current, even if another fragment is showing. It has no
 * forced-enable prompt, and switching it off is always allowed.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.fragment.LockScreenFragment;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * 手势锁屏
 */
public class GestureLockScreen implements ILockScreen {
    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableGestureLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context activity, boolean canBack) {
        Intent intent = new Intent(activity, LockScreenActivityNormal.class);
        // The fragment class travels as a Serializable extra under the key "class".
        intent.putExtra("class", LockScreenFragment.class);
        // FLAG_ACTIVITY_NEW_TASK lets non-activity contexts start the lock screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    @Override
    public boolean isOpened() {
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {

    }

    @Override
    public boolean toggleEnable() {
        return true;
    }

}
