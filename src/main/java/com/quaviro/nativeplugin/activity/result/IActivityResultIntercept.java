/*
 * Receives one activity result.
 */
package com.quaviro.nativeplugin.activity.result;

import android.content.Intent;

public interface IActivityResultIntercept {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
