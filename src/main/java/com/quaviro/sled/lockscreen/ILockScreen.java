package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

/**
 * A way of locking the app (face, gesture, fingerprint ...).
 */
public interface ILockScreen {
    boolean isEnabled();

    /** The lock screen; canBack lets the user leave it without unlocking. */
    Intent createLockScreenActivityIntent(Context activity, boolean canBack);

    /** Whether this lock screen is the one showing. */
    boolean isOpened();

    /** When the company forces this lock on, tells the user to enable it. */
    void tryShowDialogOnForcedToEnable(Context context);

    /** Whether the user may switch this lock on and off. */
    boolean toggleEnable();
}
