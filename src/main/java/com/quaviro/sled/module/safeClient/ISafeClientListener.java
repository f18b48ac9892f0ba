package com.quaviro.sled.module.safeClient;

import android.os.RemoteException;

/**
 * The answer of a security client to a check: whether the device may go on, else the client's
 * error code and message.
 */
public interface ISafeClientListener {
    void onReady(boolean success, int errorCode, String errorString) throws RemoteException;
}
