package com.quaviro.sled.SafeClient;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.safeClient.ISafeClientListener;

/**
 * The usual answer to a failed security check: the user is told why and the screen closes.
 */
public class SimpleSafeClientCheckListener implements ISafeClientListener {
    protected Activity activity;

    public SimpleSafeClientCheckListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady(boolean success, int errorCode, String errorString) throws RemoteException {
        if (success)
            return;
        BaseApplication.Instance.postToast(errorString == null ? String.valueOf(errorCode) : errorString, Toast.LENGTH_LONG);
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }
}
