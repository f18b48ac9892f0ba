/*
 * Removes a global layout listener only while the observer is alive, since calling it on a dead
 * observer throws.
 */
package com.quaviro.sled.util;

import android.view.ViewTreeObserver;

public class CompatibleUtil {

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer.isAlive())
            observer.removeOnGlobalLayoutListener(listener);
    }
}
