/*
 * Single shared point that picks which lock method is active. It holds one instance of each
 * built-in method plus an optional extension loaded through ServiceLoaderHelper. getLockScreenImpl
 * returns the first enabled method in a fixed priority order, or null. isEnable simply reports
 * whether such a method exists.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.utils.ServiceLoaderHelper;

/**
 * 锁屏提供者
 */
public class LockScreenProvider {
    private static LockScreenProvider instance;

    protected FaceLockScreen faceLockScreen;
    protected GestureLockScreen gestureLockScreen;
    protected FingerprintLockScreen fingerprintLockScreen;
    protected ILockScreen extraLockScreen;
    protected WiiAuthFaceLockScreen wiiAuthFaceLockScreen;

    private LockScreenProvider(){
        faceLockScreen = new FaceLockScreen();
        gestureLockScreen = new GestureLockScreen();
        fingerprintLockScreen = new FingerprintLockScreen();
        wiiAuthFaceLockScreen = new WiiAuthFaceLockScreen();

        try {
            // Any Throwable from loading is swallowed, which leaves the extension null, so only
            // built-in methods are offered.
            extraLockScreen = ServiceLoaderHelper.load(ILockScreen.class);
        } catch (Throwable throwable) {
        }
    }

    public static LockScreenProvider getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new LockScreenProvider();
        }
        return instance;
    }

    public boolean isEnable(){
        return getLockScreenImpl() != null;
    }

    /**
     * Priority is extension, face, gesture, fingerprint, then WiiAuth face; for example, with
     * gesture and fingerprint both enabled, gesture is returned.
     */
    public ILockScreen getLockScreenImpl(){
        //扩展的插件优先于认证的界面
        if(extraLockScreen != null && extraLockScreen.isEnabled())
            return extraLockScreen;
        if(faceLockScreen.isEnabled())
            return faceLockScreen;
        if(gestureLockScreen.isEnabled())
            return gestureLockScreen;
        if(fingerprintLockScreen.isEnabled())
            return fingerprintLockScreen;
        if(wiiAuthFaceLockScreen.isEnabled())
            return wiiAuthFaceLockScreen;
        return null;
    }

    /**
     * The fingerprint prompt is used only when fingerprint is forced, whatever method is currently
     * selected.
     */
    public void tryShowDialogOnForcedToEnable(Context context){
        if(ATCompileUtil.ATMySelf.isForcedToEnableFingerprint)
            fingerprintLockScreen.tryShowDialogOnForcedToEnable(context);
    }
}
