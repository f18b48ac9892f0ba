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
        onAnswer(success, errorCode, errorString);
    }

    @Override
    public void onResult(boolean enable, int errorCode, String errorString) throws RemoteException {
        onAnswer(enable, errorCode, errorString);
    }

    /** A running check shows nothing here; subclasses may show it. */
    @Override
    public void onStartConnect() throws RemoteException {
    }

    @Override
    public void onProgressUpdate() throws RemoteException {
    }

    protected void onAnswer(boolean success, int errorCode, String errorString) {
        if (success)
            return;
        BaseApplication.Instance.postToast(errorString == null ? String.valueOf(errorCode) : errorString, Toast.LENGTH_LONG);
        if (activity != null && !activity.isFinishing())
            activity.finish();
    }
}
