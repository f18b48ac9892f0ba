package com.quaviro.utils.activity;

import android.content.Intent;

/**
 * An activity that starts activities for a result and hands each result to the action given
 * with the start.
 */
public interface IActivityResultActionManager {
    void startActivityForResult(Intent intent, ActivityResultAction action);

    void removeActivityResultHandler(ActivityResultAction action);

    default void startActivityForResult(Intent intent, IActivityResultListener listener) {
        startActivityForResult(intent, ActivityResultAction.of(this, listener));
    }

    default void removeActivityResultListener(IActivityResultListener listener) {
        ActivityResultAction action = ActivityResultAction.remove(listener);
        if (action != null)
            removeActivityResultHandler(action);
    }
}
