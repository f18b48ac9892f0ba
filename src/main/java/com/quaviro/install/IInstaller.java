/*
 * Installs and removes an app package: install reports progress as a stream, while isAvailable and
 * uninstall answer at once.
 */
package com.quaviro.install;

import android.content.Context;

import io.reactivex.Observable;

public interface IInstaller {
    boolean isAvailable(Context context, String entryPoint);

    Observable<InstallProgress> install(Context context);

    boolean uninstall(Context context);
}
