/*
 * Locks the app after a period without touches when lockScreenType is 1, and shows a pending lock
 * whenever an activity resumes. Building an instance starts the shared LinkLockCountDownTimer and
 * gives it a timeout action. When the timer runs out, the action sets the global need-lock flag,
 * opens the lock activity if the app is in the foreground, and stops the timer. Each started
 * activity has its window callback wrapped so that touches restart the countdown.
 * onActivityResumed opens the lock screen for any flag still set, including one raised while the
 * app was in the background.
 */
package com.quaviro.sled.lockmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import java.util.List;

public class LinkLockActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public LinkLockActivityLifecycle() {
        // The timer is started before the action is set; until then the timer's null check makes
        // any tick a no-op.
        LinkLockCountDownTimer.instance.start();
        LinkLockCountDownTimer.instance.setOnTimeToLockAction(new Method.Action() {
            @Override
            public void invoke() {
                // The timeout is ignored for other lockScreenType values, but the timer keeps
                // running.
                if(ATCompileUtil.ATMySelf.lockScreenType == 1) {
                    // Nothing happens if there is no lock method, the lock screen is already
                    // showing, or the selected method is disabled.
                    if (ModuleApiManager.getSettingApi().getLockScreenImpl() == null
                            || ModuleApiManager.getSettingApi().getLockScreenImpl().isOpened()
                            || !ModuleApiManager.getSettingApi().getLockScreenImpl().isEnabled())
                        return;

                    // The flag is raised even in the background, so the next onActivityResumed
                    // shows the lock screen when the user comes back.
                    CMBaseApplication.setNeedStartScreenLock(true);
                    if(CMBaseApplication.Instance != null && isForeground(CMBaseApplication.Instance))
                        ModuleApiManager.getSettingApi().goLockScreenActivity(CMBaseApplication.Instance, false);
                    // Stopping here matters because tryReset refuses to restart the timer while
                    // the need-lock flag is set, so no second timeout fires while the lock is
                    // pending.
                    LinkLockCountDownTimer.instance.stop();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogPrint.debug("");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(ATCompileUtil.ATMySelf.lockScreenType == 1) {
            // The window wrapping and first reset run on the UI handler 310 ms after onStart, not
            // inside the callback itself.
            BaseApplication.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleOnActivityStarted(activity);
                }
            }, 310);
        }
    }

    /**
     * Restarts the countdown, because an activity coming up counts as user activity, then installs
     * the touch-watching window callback once per window.
     */
    private void handleOnActivityStarted(Activity activity) {
        tryReset();
        Window.Callback callback = activity.getWindow().getCallback();
        // The instanceof test stops an activity that is started again from being wrapped a second
        // time, which would chain two wrappers.
        if(!(callback instanceof LinkWindowCallback)){
            LinkWindowCallback linkWindowCallback = new LinkWindowCallback(callback, new Method.Func1<MotionEvent, Boolean>() {
                @Override
                public Boolean invoke(MotionEvent motionEvent) {
                    // getActionMasked removes the pointer index bits, so secondary-finger down and
                    // up events match the POINTER constants.
                    int action = motionEvent.getActionMasked();
                    if(action == MotionEvent.ACTION_DOWN ||
                            action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_MOVE ||
                            action == MotionEvent.ACTION_POINTER_DOWN ||
                            action == MotionEvent.ACTION_POINTER_UP) {
                        tryReset();
                    }
                    return false;
                }
            });
            activity.getWindow().setCallback(linkWindowCallback);
        }
    }

    /**
     * Resets only while a method is enabled, its lock screen is not showing, and no lock is
     * pending, so touches on the lock screen itself never postpone a lock.
     */
    private void tryReset(){
        if(ModuleApiManager.getSettingApi().getLockScreenImpl() != null && ModuleApiManager.getSettingApi().getLockScreenImpl().isEnabled()
                && !ModuleApiManager.getSettingApi().getLockScreenImpl().isOpened() && !CMBaseApplication.needStartScreenLock()){
            LinkLockCountDownTimer.instance.reset();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Skipped when no current activity is recorded.
        if(CMBaseApplication.currentActivity == null)
            return;

        // A pending lock opens over whichever activity just resumed, unless the lock screen is
        // already the current activity.
        if(CMBaseApplication.needStartScreenLock() && ModuleApiManager.getSettingApi().isEnableLockScreen() && !ModuleApiManager.getSettingApi().getLockScreenImpl().isOpened()){
            ModuleApiManager.getSettingApi().goLockScreenActivity(activity, false);
        }
        // Runs on every resume, so a forced-enable prompt from the provider can come back each
        // time the user returns to the app.
        ModuleApiManager.getSettingApi().tryShowDialogOnForcedToEnable(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogPrint.debug("");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogPrint.debug("");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogPrint.debug("");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogPrint.debug("");
    }

    /**
     * 判斷當前應用程序處於前台還是后台狀態
     *
     * @param context 上下文
     * @return 如果应用在前台返回true, 否则false
     */
    private boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName()) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

}
