/*
 * App-level lock driven by the system screen broadcasts, and owner of the lifecycle watcher for
 * the idle-timeout lock. For lockScreenType 0, turning the screen on while a user is logged in and
 * a lock is enabled but not showing sets the need-lock flag. In that case the lock activity also
 * opens if this app's package owns the top task. The cache key "isLocking" becomes "1" on screen
 * off, and "0" on user present or once the lock activity has been opened. needStartScreenLock is
 * worked out lazily and cached until the setter replaces it.
 */
package com.quaviro.sled.lockscreen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.lockmanager.LinkLockActivityLifecycle;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.List;

/**
 * 应用锁屏，监听系统的锁屏事件，根据用户配置（是否使用锁屏）和当前用户状态（是否登录）决定开启应用级锁屏
 */
public class AppLockScreen {
    private LockScreenBroadcastReceiver lockReceiver;
    private Boolean needStartScreenLock = null;
    /**
     * Each call registers a new receiver and a new lifecycle watcher, and building the watcher
     * restarts the shared countdown.
     */
    public void init() {
       lockReceiver = new LockScreenBroadcastReceiver();
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        BaseApplication.Instance.registerReceiver(lockReceiver, screenStatusIF);//注册广播

        BaseApplication.Instance.registerActivityLifecycleCallbacks(new LinkLockActivityLifecycle());

    }

    public void destroy(){
        if(lockReceiver != null)
            BaseApplication.Instance.unregisterReceiver(lockReceiver);
    }

    /**
     * A null field means nothing has been worked out yet; the first call computes the flag for
     * type 0, uses false for other types, and keeps the result.
     */
    public boolean needStartScreenLock(){
        if(needStartScreenLock == null){//引申为应用未初始化
            if(ATCompileUtil.ATMySelf.lockScreenType == 0)
                needStartScreenLock = ModuleApiManager.getAuthApi().isLogin() && ModuleApiManager.getSettingApi().isEnableLockScreen();
            else needStartScreenLock = false;
        }
        return needStartScreenLock;
    }
    public void setNeedStartScreenLock(boolean needStartScreenLock){
        this.needStartScreenLock = needStartScreenLock;
    }

    /**
     * 获取栈顶Activity所属的包名
     */
    private String getTopActivityPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single top task; the caller compares its package with this app's
        // package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // 如果runningTaskInfos不为空
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            return topActivity.getPackageName();
        }

        // Returns null when there is no task list, which never equals the app's package, so no
        // lock activity opens.
        return null;
    }

    class LockScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on passes this branch only when all four conditions hold; screen-on that
            // fails them, or any type other than 0, does nothing at all.
            if(ModuleApiManager.getAuthApi().isLogin() && Intent.ACTION_SCREEN_ON.equals(action) && ModuleApiManager.getSettingApi().isEnableLockScreen() && !ModuleApiManager.getSettingApi().getLockScreenImpl().isOpened()){
                if(ATCompileUtil.ATMySelf.lockScreenType == 0) {
                    needStartScreenLock = true;
                    //根据最上层App的包名判断是否需要弹出锁屏activity
                    String packageName = getTopActivityPackageName(context);
                    if (BaseApplication.Instance.getPackageName().equals(packageName))
                    {
                        ModuleApiManager.getSettingApi().goLockScreenActivity(context, false);
                        // Recorded as not locking as soon as the lock activity has been started.
                        BaseApplication.aCache.put("isLocking", "0");
                    }
                }
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                BaseApplication.aCache.put("isLocking", "1");
            } else if(Intent.ACTION_USER_PRESENT.equals(action)){
                BaseApplication.aCache.put("isLocking", "0");
            }
        }
    }
}
