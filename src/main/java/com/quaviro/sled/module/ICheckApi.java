/*
 * One hook, handed the resumed Activity, for checks an implementation runs.
 */
package com.quaviro.sled.module;

import android.app.Activity;

public interface ICheckApi {
    /**
     * 界面回到前台时的检查
     */
    void checkOnActivityResume(Activity activity);
}
