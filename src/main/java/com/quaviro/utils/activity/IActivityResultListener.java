package com.quaviro.utils.activity;

import android.content.Intent;

/**
 * The result of an activity started for one.
 */
public interface IActivityResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
